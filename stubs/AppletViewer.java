// Stand-in for the applet viewer, which the JDK no longer ships: it hosts eightoff in a Frame
// and answers as its AppletStub and AppletContext, with the code base at the folder that holds
// eightoff.class, so that trump.gif and back.gif are found there.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub,AppletContext {

	URL base;

//*******************************************************
public static void main(String[] args) throws Exception {
	eightoff a=new eightoff();
	AppletViewer v=new AppletViewer();
	v.base=new URL(eightoff.class.getResource("eightoff.class"),".");
	a.setStub(v);
	Frame f=new Frame("EIGHTOFF");
	a.setPreferredSize(new Dimension(800,600));
	f.add(a);f.pack();
	// Hidden while init runs, as applet viewers did: a repaint before gfix exists would throw.
	a.setVisible(false);a.init();a.setVisible(true);
	f.addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e){ a.stop();a.destroy();System.exit(0); }
	});
	f.setVisible(true);
	a.start();
}

//*******************************************************
public URL getCodeBase(){ return base; }
public URL getDocumentBase(){ return base; }
public Image getImage(URL u){ return Toolkit.getDefaultToolkit().getImage(u); }
public AppletContext getAppletContext(){ return this; }
public boolean isActive(){ return true; }
public String getParameter(String s){ return null; }
public void appletResize(int w,int h){}
public AudioClip getAudioClip(URL u){ return null; }
public Applet getApplet(String s){ return null; }
public Enumeration<Applet> getApplets(){ return Collections.emptyEnumeration(); }
public void showDocument(URL u){}
public void showDocument(URL u,String s){}
public void showStatus(String s){}
public void setStream(String s,InputStream in){}
public InputStream getStream(String s){ return null; }
public Iterator<String> getStreamKeys(){ return Collections.emptyIterator(); }

//*******************************************************
}
