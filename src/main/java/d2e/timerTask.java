/*
 * A TimerTask whose run method does nothing when it is scheduled.
 */
package d2e;

import java.util.TimerTask;

public class timerTask extends TimerTask
{
    @Override
    public void run()
    {
    }
}
