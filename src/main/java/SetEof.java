/*
 * Builds a settings dialog whose three choices and checkbox start from eightoff's static rule
 * fields and writes the chosen values back when 決定 is pressed. The constructor fills a two-column
 * grid through row. actionPerformed handles both buttons. 決定 copies the values only when at least
 * one differs from the current field. 取消 and closing the window dispose the dialog and leave the
 * fields as they were.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//Settings dialog of the 設定 button: shows eightoff's rule fields, writes them back on 決定 and
//then sets eightoff.chngfl when any of them changed, so that the game deals anew.
public class SetEof extends Dialog implements ActionListener {

	private static final long serialVersionUID=1L;

	Choice stch=new Choice(),bach=new Choice(),sqch=new Choice();
	/**
	 * The initial state is read when the dialog is built, so each new dialog shows the flag's
	 * current value.
	 */
	Checkbox msgcb=new Checkbox("「これ以上、置けません。」を表示",eightoff.msgfl);
	Button okbt=new Button("決　定"),canbt=new Button("取　消");

//*******************************************************
public SetEof(Frame f,String s,boolean m){
	super(f,s,m);
	// Five rows of two cells: three label/choice pairs, the checkbox beside a blank label, then
	// the two buttons.
	setLayout(new GridLayout(5,2,10,5));
	row("列の組み方",stch,eightoff.stfl,"同じマーク","違う色","同じ色","マーク自由");
	// bafl runs 1..3, the choice's index 0..2.
	row("空いた列に置ける札",bach,eightoff.bafl-1,"Ｋのみ","どの札でも","組札の最初の札の一つ下");
	row("列から動かせる札",sqch,eightoff.sqfl,"一番下の札のみ","並びの先頭から","並びのどの札からでも");
	// The empty label fills the second cell so that the buttons start a row of their own.
	add(msgcb);add(new Label(""));
	add(okbt);add(canbt);
	okbt.addActionListener(this);canbt.addActionListener(this);
	addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e){ dispose(); }
	});
	pack();
	setLocationRelativeTo(f);
}

//*******************************************************
void row(String s,Choice c,int n,String... it){
	add(new Label(s));add(c);
	for(String t:it)c.add(t);
	// Selects by index, so n must lie within the item list. For example, bafl 3 selects index 2.
	c.select(n);
}

//*******************************************************
public void actionPerformed(ActionEvent e){
	if(e.getSource()==okbt){
		// Adding 1 converts the choice index back to bafl's 1..3 range.
		int st=stch.getSelectedIndex(),ba=bach.getSelectedIndex()+1,sq=sqch.getSelectedIndex();
		boolean ms=msgcb.getState();
		// Comparing first means pressing 決定 with nothing altered does not set chngfl.
		if(st!=eightoff.stfl||ba!=eightoff.bafl||sq!=eightoff.sqfl||ms!=eightoff.msgfl){
			eightoff.stfl=st;eightoff.bafl=ba;eightoff.sqfl=sq;eightoff.msgfl=ms;
			eightoff.chngfl=true;
		}
	}
	// Runs for both buttons: 決定 after any write-back, 取消 with none.
	dispose();
}

//*******************************************************
}
