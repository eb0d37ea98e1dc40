package data;

import java.util.List;

import mails.mail;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * One shared data-access object holding a single SessionFactory and one current Session field.
 * Almost every method reassigns that field, so the last session opened replaces the previous one.
 */
public class DAOclass {



/**
 * Created when the class loads, so the Hibernate configuration is read on first use of DAOclass.
 */
private static DAOclass instance=new DAOclass();

public static DAOclass getInstance(){
	return instance;
}

private SessionFactory factory=null;
private Session session=null;

//конструктор, собирающий сессию для доступа к базе данных
public DAOclass(){
  // With no argument, configure() reads hibernate.cfg.xml from the classpath.
  factory= new Configuration().configure().buildSessionFactory();
}


//начинающий сессию, выбЪрающий сессию БД
public void StartSession(){
	session=factory.openSession();
}


// Начинающий транзакцию для последующих трансактных операций над данными
public void StartSessionTrans(){
	// saveMail, updateMail, deleteMail and CommitAndClose act on the session opened here, so this
	// must run before them.
	session=factory.openSession();
	session.beginTransaction();
}

// завершение транзакции с последующим закрытием
// сессии БД
public void CommitAndClose(){
	try{
	  session.getTransaction().commit();
	 }catch(Exception ee){
		ee.printStackTrace(); 
	 }
	session.close();
}


// save операция по сохранению объекта почты mail
// в базу данных
public void saveMail(mail m){
	try{
	session.save(m);
	 }catch(Exception ee){
	ee.printStackTrace(); 
	 }
  
}


// update операция по mail
public void updateMail(mail m){
	try{
	session.update(m);
	}catch(Exception ee){
	  // A failure rolls back the whole open transaction, including earlier updates made in it, for
	  // example by the setAllRead loop.
	  session.getTransaction().rollback();
	  ee.printStackTrace(); 
	 }
}

//delete операция c mail
public void deleteMail(mail m){
	try{
	session.delete(m);
	 }catch(Exception ee){
	  session.getTransaction().rollback();
	  ee.printStackTrace();
	 }
}

//операция по удалению писем из аккаунта по имени аккаунта
public void deleteMailsFromAccount(String name){
    // Opens its own session and transaction in place of the shared one, so it does not depend on
    // StartSessionTrans.
    session=factory.openSession();
	Query q = session.createQuery("delete from mail where accountName = :name");
	q.setParameter("name", name);
	try{
	  session.beginTransaction();
	  q.executeUpdate();
	  session.getTransaction().commit();
	}catch(Exception ee){
	  session.getTransaction().rollback();
	  ee.printStackTrace();
	}
	session.close();

}

// marks every stored mail of one discussion of the account as deleted
public void deleteDiscussion(String name, int id){
	Session s=factory.openSession();
	Query q = s.createQuery("update mail set isDeleted = :deleted where mailType = :type and accountName = :name and lThemeCnt = :id");
	q.setParameter("deleted", true);
	q.setParameter("type", mail.discussionMail);
	q.setParameter("name", name);
	q.setParameter("id", id);
	try{
	  s.beginTransaction();
	  q.executeUpdate();
	  s.getTransaction().commit();
	}catch(Exception ee){
	  s.getTransaction().rollback();
	  ee.printStackTrace();
	}
	s.close();
}

// запускающий update операцию mail по сессии и
// затем завершающий транзакцию и закрывающий
// транзакционную сессию
public void StartUpdateCommitMail(mail m){
	
	StartSessionTrans();
	
	updateMail(m);
	
	CommitAndClose();
}


public boolean hasMessages(String name){
	session=factory.openSession();
	List messages=null;
    // Returns true only when at least one mail of the account is stored.
    if(session.isOpen()){
	Query q = session.createQuery("from mail where accountName = :name");
	q.setParameter("name", name);
	messages = q.list();
	session.close();
	return !messages.isEmpty();
    }else return false;
}



//возвращающий UID всех сообщений указанного аккаунта
public List getAllUids(String name){
	session=factory.openSession();
	// Returns only the uid column values, not mail objects.
	Query q = session.createQuery("select uid from mail where accountName = :name");
	q.setParameter("name", name);
	List messages = q.list();
	session.close();
	return messages;
}

public boolean isUIDExist(String name, String uid){
	session=factory.openSession();
	Query q = session.createQuery("from mail where uid = :uid and accountName = :name");
	q.setParameter("uid", uid);
	q.setParameter("name", name);
	List messages = q.list();
	session.close();
	return !messages.isEmpty();
}










// Возвращенщий входящие сообщения почты
public List getIncomingMessages(String name){
	session=factory.openSession();
	Query q = session.createQuery("from mail where mailType = :type and accountName = :name and isDeleted = false");
	// Type 0 is used for incoming messages, 2 for sent and 1 for discussion messages.
	q.setParameter("type",mail.simpleMail);
	q.setParameter("name", name);
	List messages = q.list();
	session.close();
	return messages;
}


// Возвращающий исходящие сообщения почты
public List getSentMessages(String name){
	session=factory.openSession();
	Query q = session.createQuery("from mail where mailType = :type and accountName = :name and isDeleted = false");
	q.setParameter("type",mail.sentMail);
	q.setParameter("name", name);
	List messages = q.list();
	session.close();
	return messages;
}

public List getDiscussionMessages(String name){
	session=factory.openSession();
	// Unlike the incoming and sent queries, this one also returns mails with isDeleted set;
	// restoreDiscModel skips those.
	Query q = session.createQuery("from mail where mailType = :type and accountName = :name");
	q.setParameter("type",mail.discussionMail);
	q.setParameter("name", name);
	List messages = q.list();
	session.close();
	return messages;
}


}
