/*
 * One discussion: its id, name, creator, date, recipients, coordinator flag and read flag, and a
 * DiscussingModel seeded with the first message. compareTo orders discussions newest first, and
 * toString builds the list label, which custom cells read through getValueEx.
 */
package discussions;

import d2e.TreeMessage;
import d2e.customCellInterface;

import java.util.ArrayList;
import java.util.Date;

import javafx.scene.control.TreeItem;
import javafx.scene.paint.Color;

import utils.mailUtils;

public class discussClass implements Comparable<discussClass>,customCellInterface{

	
	private boolean bCoordinator=false;
	
	private String from="";
	
	private int id;
	
	private String name;
	
	
	private int firstMessID=0;
	private String firstMessage="";
	
	/**
	 * Recipients that DiscussingFrame sends replies to, one mail each. The constructor passes this
	 * list to mailUtils.getRecieps.
	 */
	private ArrayList<String> recs=new ArrayList<String>();
	
	private Date date=null;
	
	private boolean finished=false;
	
	private String resume;
	
	private boolean hasRead=false;
	
	
	
	public ArrayList<String> getRecs() {
		return recs;
	}


	public void setRecs(ArrayList<String> recs) {
		this.recs = recs;
	}


	private Color colorNotify=null;
	
	
	private DiscussingModel model;
	
	
	
	/**
	 * The body goes through mailUtils.getRecieps together with recs, and the result becomes the
	 * first message's text. That message becomes the expanded root of the new model.
	 */
	public discussClass(int id,String name, int replyID, int firstMessID, String body,Date date, String from){
		
		this.id=id;
		this.name=name;
		this.firstMessage=mailUtils.getRecieps(body,recs);
		this.date=date;
		this.from=from;
		this.firstMessID=firstMessID;
		
		// date must not be null, since its time becomes the first message's timestamp.
		TreeMessage mess=new TreeMessage(this.firstMessID,replyID,date.getTime(),from,firstMessage,true,null);
		TreeItem<TreeMessage> item=new TreeItem<TreeMessage>(mess);
		item.setExpanded(true);
		model=new DiscussingModel(item);
		
		
	}
	

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	

	/**
	 * Wraps each recipient in angle brackets, separated by commas. For example, [a@x, b@y] gives
	 * "<a@x>,<b@y>", and an empty list gives "".
	 */
	public String getRecsAddresses(){
		
		String s="";
		
		for(int i=0;i<recs.size();i++){
			if(i==recs.size()-1)
			 s=s+"<"+recs.get(i)+">";
			else s=s+"<"+recs.get(i)+">"+",";
		}
		
		return s;
	}
	
	
	
	public boolean isbCoordinator() {
		return bCoordinator;
	}


	public void setbCoordinator(boolean bCoordinator) {
		this.bCoordinator = bCoordinator;
	}


	public String getFirstMessage() {
		return firstMessage;
	}


	public void setFirstMessage(String firstMessage) {
		this.firstMessage = firstMessage;
	}


	public DiscussingModel getModel() {
		return model;
	}


	public void setModel(DiscussingModel model) {
		this.model = model;
	}


	public Date getDate() {
		return date;
	}


	public void setDate(Date date) {
		this.date = date;
	}


	public boolean isFinished() {
		return finished;
	}


	public void setFinished(boolean finished) {
		this.finished = finished;
	}


	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResume() {
		return resume;
	}


	public void setResume(String resume) {
		this.resume = resume;
	}


	
	
	public void addRec(String s){
		this.recs.add(s);
	}


	/**
	 * Reverses date order so sorting puts the newest first. If this discussion is later than o,
	 * res > 0 and -1 is returned, placing it earlier. Both dates must be non-null.
	 */
	@Override
	public int compareTo(discussClass o) {

		int res=date.compareTo(o.getDate());
		
		if(res>0){
			return -1;
		}else 
			if(res<0) return 1;
			else
				return 0;
		
	}
	
	
	/**
	 * Coordinator discussions get the " A " marker; others get three spaces so the names still
	 * line up.
	 */
	@Override
	public String toString(){
		
		String s=mailUtils.GetTimeRepresentation(getDate(), false);
		
		
		
		
		if(isbCoordinator()){
			return " A "+"|"+s+" "+getName();
		}else
		 return "   "+"|"+s+" "+getName();
	}
	
	
	
	@Override
	public String getValueEx() {
		return toString();
	}


	public Color getColorNotify() {
		return colorNotify;
	}


	public void setColorNotify(Color colorNotify) {
		this.colorNotify = colorNotify;
	}


	/**
	 * May be null when no notify color has been set.
	 */
	@Override
	public Color getColor() {
		return colorNotify;
	}


	@Override
	public boolean isRead() {
		return hasRead;
	}
	
}
