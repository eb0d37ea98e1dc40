/*
 * Base window for the app's dialogs. It sets the title and two classpath icons, and it can save
 * and restore the window's position and size in user preferences. The keys are built from the
 * frameFile name passed in, so each window kind keeps its own geometry. Call closingOperations
 * when closing and openedOperation before showing.
 */
package d2e;

import java.util.prefs.Preferences;

import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.Window;

public class CustomStage extends Stage {
    protected static  String    fileDirectory       = System.getProperty("user.home")+"/discusionus/";
    private           String    frameFile           ="";
    Preferences prefs=null;

    private boolean result=true;
  
  ///Konstruktor, belegt die Parameter
  public CustomStage(Window Parent,String title,String fileName,String pictureFileName) {
        super();
        setTitle(title);
        frameFile=fileName;
        prefs = Preferences.userRoot();
        ClassLoader cl = this.getClass().getClassLoader();
        // Both icon resources must be on the classpath; if one is missing, getResource returns
        // null and the constructor throws.
        String iconURL = cl.getResource("resources/dis64.png").toExternalForm();

        Image icon = new Image(iconURL);
        String iconURL32 = cl.getResource("resources/dis32.png").toExternalForm();

        Image icon32 = new Image(iconURL32);

        this.getIcons().addAll(icon,icon32);
   }
          ///setzt die Skalierbarkeit
  public CustomStage setResizability(boolean value){
    setResizable(value);
    // Returns this so calls can be chained after the constructor.
    return this;
  }
  
  /////setzt die Aktion beim Beenden
  public CustomStage setExitAction(int value){
    return this;
  }
  
  
  public void closeFrame(){
  }
  
  void activateFrame(){
    toFront();
  }
  
  public void closingOperations(){
    prefs.putDouble("/discusionus/"+frameFile+"_width", getWidth());
    prefs.putDouble("/discusionus/"+frameFile+"_height", getHeight());
    prefs.putDouble("/discusionus/"+frameFile+"_x", this.getX());
    prefs.putDouble("/discusionus/"+frameFile+"_y", this.getY());
    // Sets the "_first" flag that openedOperation checks, so stored geometry is used only after at
    // least one save.
    prefs.putBoolean("/discusionus/"+frameFile+"_first", true);
  }
  
  public boolean openedOperation(){
    // Returns false and leaves the window at its default size until a save has happened. After
    // that, any missing key falls back to 0, 0, 800 by 600.
    if (prefs.getBoolean("/discusionus/"+frameFile+"_first",false)){
        this.setX(prefs.getDouble("/discusionus/"+frameFile+"_x", 0));
        this.setY(prefs.getDouble("/discusionus/"+frameFile+"_y", 0));
        this.setWidth(prefs.getDouble("/discusionus/"+frameFile+"_width", 800));
        this.setHeight(prefs.getDouble("/discusionus/"+frameFile+"_height", 600));
        return true;
      }
    return false;
  }
  
}
