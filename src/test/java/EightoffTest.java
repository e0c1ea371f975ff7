/*
 * Each test starts a real game in a Frame and waits for the deal animation to end. It then
 * overwrites the board arrays of the eightoff instance with lay. Mouse and button events are
 * dispatched on the event thread and finish before the assertions run. Screen points come from the
 * applet's layout fields. Results are read from the board arrays, flags and pixels of the back
 * buffer. Some helpers, such as checkset, daiken and sqncheck, are called directly to test them
 * alone.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

//Each test starts the game as a user does, through stubs/AppletViewer, and plays it with mouse
//events at places taken from the applet's own layout fields.
public class EightoffTest {

	eightoff a;

	@Before
	public void start() throws Exception {
		AppletViewer.main(new String[0]);
		// Takes the applet from the frame titled EIGHTOFF that the launcher adds it to first.
		for(Frame f:Frame.getFrames())
			if(f.isShowing()&&f.getTitle().equals("EIGHTOFF"))a=(eightoff)f.getComponent(0);
		// Polls every 50 ms, for up to 400 rounds or about 20 s, until mtnum is 2 and the
		// animation thread th is gone.
		for(int t=0;!(a.mtnum==2&&a.th==null);t++){
			assertTrue("deal shown",t<400);
			Thread.sleep(50);
		}
		Thread.sleep(300);
	}

	@After
	public void close(){ a.getFrame().dispose(); }

	/**
	 * Card code for suit s and rank r. For example, c(2,4) is 30. Code 0 stands for no card.
	 */
	static int c(int s,int r){ return s*13+r; }

	//Lays columns 0.. and holding cells 0.. of a board; foundations empty.
	void lay(int[][] cols,int... hold){
		for(int i=0;i<8;i++){
			// Clears all 31 rows, so cards left over from a longer column cannot stay below the
			// new count.
			for(int j=0;j<31;j++)a.ba[j][i]=0;
			int[] cl=i<cols.length?cols[i]:new int[0];
			a.ba[0][i]=cl.length;
			for(int j=0;j<cl.length;j++)a.ba[j+1][i]=cl[j];
			// Recomputes sq[i], the row where the column's movable run starts, for the new cards.
			a.sqncheck(i);
			a.ho[i]=i<hold.length?hold[i]:0;
		}
		for(int[] d:a.di)Arrays.fill(d,0);
		// Resets the foundation count and any selection, and marks moves as possible.
		a.dinum=0;a.chofl=false;a.movefl=true;
	}

	int[] col(int i,int j){
		// Card step d: once a column holds more than dspm cards, the step shrinks to
		// disth/(m-1)+1; otherwise it is h. Row j's top lies (j-1)*d below bay.
		int m=a.ba[0][i],d=m>a.dspm?a.disth/(m-1)+1:a.h;
		return new int[]{a.zx+a.bax+i*(a.cdw+a.w)+5,a.zy+a.bay+(j-1)*d+2};
	}
	int[] hold(int i){ return new int[]{a.zx+a.hox+i*(a.cdw+a.w)+5,a.zy+a.hoy+5}; }
	int[] fnd(int i){ return new int[]{a.zx+a.dix+5,a.zy+a.diy+i*(a.cdh+a.hd)+5}; }

	void mouse(int id,int[] p,int b) throws Exception {
		MouseEvent e=new MouseEvent(a,id,System.currentTimeMillis(),0,p[0],p[1],1,false,b);
		// invokeAndWait returns only after the handler has run, so the next assertion sees its
		// effects.
		EventQueue.invokeAndWait(()->a.dispatchEvent(e));
	}
	void click(int[] p) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED,p,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED,p,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_CLICKED,p,MouseEvent.BUTTON1);
	}
	void drag(int[] p,int[] q) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED,p,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED,q,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED,q,MouseEvent.BUTTON1);
	}
	void press(java.awt.Button b) throws Exception {
		EventQueue.invokeAndWait(()->b.dispatchEvent(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,"")));
	}
	String board(){ return Arrays.deepToString(a.ba)+Arrays.toString(a.ho)+Arrays.deepToString(a.di); }

	//Whether the red no-moves message is drawn where playgame puts it.
	boolean message(){
		BufferedImage im=(BufferedImage)a.imgbf;
		// Scans a 150×20 strip just above the holding cells, starting one gap left of cell 3, for
		// opaque pure red.
		int x0=a.hox+(a.cdw+a.w)*3-a.w;
		for(int x=x0;x<x0+150;x++)
			for(int y=a.hoy-25;y<a.hoy-5;y++)if(im.getRGB(x,y)==0xffff0000)return true;
		return false;
	}

	@Test
	public void startDealsEightColumnsOfSixAndFourHeldCards(){
		assertEquals(71,eightoff.cdw);assertEquals(96,eightoff.cdh);
		Set<Integer> s=new HashSet<>();
		for(int i=0;i<8;i++){
			assertEquals(6,a.ba[0][i]);
			for(int j=1;j<=6;j++)s.add(a.ba[j][i]);
			if(i<4)s.add(a.ho[i]); else assertEquals(0,a.ho[i]);
		}
		// 48 column cards plus 4 held cards make 52 distinct codes, none of them 0.
		assertEquals(52,s.size());assertFalse(s.contains(0));
		assertEquals(0,a.dinum);
		//the deal is drawn: a white card face at the top of column 0
		assertEquals(0xffffffff,((BufferedImage)a.imgbf).getRGB(a.bax+30,a.bay+50));
	}

	@Test
	public void newGameButtonDealsAnew() throws Exception {
		// A single-card board cannot equal a fresh deal, so any redeal shows up in the comparison.
		lay(new int[][]{{c(0,1)}});
		String old=board();
		press(a.trybt);
		assertNotEquals(old,board());
		for(int i=0;i<8;i++)assertEquals(6,a.ba[0][i]);
		assertEquals(0,a.ho[4]);
	}

	@Test
	public void dragAndDropMovesCards() throws Exception {
		eightoff.sqfl=1;
		// sqfl 1 lets the run 8,7,6 of suit 3 in column 2 move from its first card.
		lay(new int[][]{{c(1,9),c(0,5)},{c(2,5)},{c(1,13),c(3,8),c(3,7),c(3,6)},{c(3,9)},{c(0,1)}},c(2,4));
		drag(col(0,2),hold(4));
		assertEquals(c(0,5),a.ho[4]);assertEquals(1,a.ba[0][0]);
		drag(hold(0),col(1,1));
		assertEquals(c(2,4),a.ba[2][1]);assertEquals(0,a.ho[0]);
		drag(col(2,2),col(3,1));
		// Three cards moved onto the 9: column 3 grows from 1 to 4 cards and column 2 keeps its
		// King.
		assertEquals(4,a.ba[0][3]);assertEquals(c(3,6),a.ba[4][3]);assertEquals(1,a.ba[0][2]);
		drag(col(4,1),fnd(2));
		// di[2][i] holds the top card of foundation i.
		assertEquals(c(0,1),a.di[2][2]);assertEquals(1,a.dinum);assertEquals(0,a.ba[0][4]);
	}

	@Test
	public void dragAndDropRefusedMovesNothing() throws Exception {
		lay(new int[][]{{c(0,5)},{c(1,6)},{},{c(1,13),c(3,8),c(3,7)},{c(3,9)}},c(2,4),c(0,2));
		String old=board();
		drag(col(0,1),col(1,1));	//other suit
		drag(col(0,1),col(2,1));	//not a King onto an empty column
		drag(col(3,2),col(4,1));	//a run while sqfl is 0
		drag(col(0,1),hold(1));	//full holding cell
		drag(hold(0),fnd(0));	//not an Ace
		drag(col(2,1),hold(2));	//an empty column
		assertEquals(old,board());
	}

	@Test
	public void clickSendsToFoundationOrSelectsThenPlaces() throws Exception {
		lay(new int[][]{{c(1,9),c(0,1)},{c(1,10)},{c(2,3)}});
		click(col(0,2));
		assertEquals(c(0,1),a.di[2][0]);assertEquals(1,a.ba[0][0]);assertFalse(a.chofl);
		click(col(0,1));
		// A card that cannot go to a foundation becomes selected: column 0, row 1.
		assertTrue(a.chofl);assertEquals(0,a.bfx);assertEquals(1,a.bfy);assertEquals(1,a.bfpl);
		// A white face halved by DarkFilter: 0xffffffff gives 0xff7f7f7f.
		assertEquals("drawn dark",0xff7f7f7f,((BufferedImage)a.imgbf).getRGB(a.bax+30,a.bay+50));
		// The 3 of suit 2 cannot take the 9, so the move fails and the selection is cleared.
		click(col(2,1));	//refused: the selection is dropped
		assertFalse(a.chofl);assertEquals(1,a.ba[0][0]);
		click(col(0,1));click(col(1,1));
		assertFalse(a.chofl);assertEquals(c(1,9),a.ba[2][1]);assertEquals(0,a.ba[0][0]);
	}

	@Test
	public void noMovesMessageShowsUnlessMsgflIsOff() throws Exception {
		for(boolean on:new boolean[]{true,false}){
			eightoff.msgfl=on;
			// The board leaves no legal move once the 3 of suit 3 fills the last holding cell.
			lay(new int[][]{{c(1,7),c(3,3)},{c(1,9)},{c(1,11)},{c(2,3)},{c(2,5)},{c(2,7)},{c(2,9)},{c(2,11)}},
				c(0,3),c(0,5),c(0,7),c(0,9),c(0,11),c(1,3),c(1,5));
			drag(col(0,2),hold(7));
			assertEquals(c(3,3),a.ho[7]);
			// With msgfl off, movefl stays true and no message is drawn.
			assertEquals(!on,a.movefl);assertEquals(on,message());
		}
	}

	@Test
	public void lastCardToFoundationWinsWithAnimation() throws Exception {
		for(int k=0;k<2;k++){
			lay(new int[][]{{c(3,13)}});
			for(int i=0;i<4;i++){
				// Foundations 0–2 end at their King and foundation 3 at the Queen of suit 3, so 51
				// cards are placed.
				a.di[0][i]=i;a.di[1][i]=i<3?13:12;a.di[2][i]=c(i,a.di[1][i]);
			}
			a.dinum=51;
			click(col(0,1));
			assertEquals(52,a.dinum);assertTrue(a.movefl);
			if(k==1)break;
			Thread.sleep(500);
			press(a.trybt);	//a new deal during the animation ends it
			// A new deal ends the win animation and its own animation returns mtnum to 2.
			Thread.sleep(2500);
			assertEquals(2,a.mtnum);
		}
		for(int t=0;a.mtnum<17;t++){
			assertTrue("CONGRATULATION! shown letter by letter",t<100);
			Thread.sleep(50);
		}
	}

	@Test
	public void twoRightClicksInTheCornerShowTheHint() throws Exception {
		lay(new int[][]{{c(1,9),c(0,5)},{c(0,6)}});
		int[] p={a.allx+12,5};
		mouse(MouseEvent.MOUSE_CLICKED,p,MouseEvent.BUTTON3);
		// After the move, only the next two right clicks count.
		mouse(MouseEvent.MOUSE_MOVED,p,MouseEvent.NOBUTTON);	//a move starts the count anew
		mouse(MouseEvent.MOUSE_CLICKED,p,MouseEvent.BUTTON3);
		assertFalse(a.chofl);
		mouse(MouseEvent.MOUSE_CLICKED,p,MouseEvent.BUTTON3);
		// The hint selects the 5 of suit 0, at column 0 row 2, which can go onto the 6 of suit 0.
		assertTrue(a.chofl);assertEquals(1,a.bfpl);assertEquals(0,a.bfx);assertEquals(2,a.bfy);
	}

	SetEof open() throws Exception {
		// invokeLater lets this thread go on polling while the button's handler runs on the event
		// thread.
		EventQueue.invokeLater(()->a.setbt.dispatchEvent(new ActionEvent(a.setbt,ActionEvent.ACTION_PERFORMED,"")));
		for(int t=0;t<100;t++){
			for(Window w:Window.getWindows())if(w instanceof SetEof&&w.isShowing())return (SetEof)w;
			Thread.sleep(50);
		}
		throw new AssertionError("settings dialog not shown");
	}

	@Test
	public void settingsDialogChangesRulesAndDealsAnew() throws Exception {
		String old=board();
		SetEof d=open();
		d.bach.select(1);
		press(d.okbt);
		// Waits until the events queued by 決定, such as the redeal, have run.
		EventQueue.invokeAndWait(()->{});
		assertEquals(2,eightoff.bafl);assertNotEquals(old,board());
		lay(new int[][]{{c(1,9),c(0,5)}});
		// With bafl 2, the empty column takes a 5.
		drag(col(0,2),col(1,1));
		assertEquals(c(0,5),a.ba[1][1]);
		old=board();
		d=open();d.sqch.select(2);
		press(d.canbt);
		SetEof e=open();e.stch.select(3);
		EventQueue.invokeAndWait(()->e.dispatchEvent(new WindowEvent(e,WindowEvent.WINDOW_CLOSING)));
		EventQueue.invokeAndWait(()->{});
		// Neither 取消 nor closing the window changes a flag or the board.
		assertEquals(0,eightoff.sqfl);assertEquals(0,eightoff.stfl);assertEquals(old,board());
	}

	@Test
	public void checksetFollowsStflAndBafl(){
		//6 of suit 0 takes a 5 of suit 0, 1 or 2; per stfl: same suit, other parity, same parity, any
		boolean[][] ok={{true,false,false},{false,true,false},{true,false,true},{true,true,true}};
		for(int st=0;st<4;st++){
			eightoff.stfl=st;
			for(int s=0;s<3;s++)assertEquals("stfl "+st+" suit "+s,ok[st][s],a.checkset(c(0,6),c(s,5),0,false));
			// Any rank but the one below is refused, whatever stfl is.
			assertFalse(a.checkset(c(0,6),c(0,4),0,false));
		}
		assertFalse(a.checkset(c(0,1),c(0,13),0,false));
		// The last flag lets an Ace follow a King.
		assertTrue(a.checkset(c(0,1),c(0,13),0,true));
		//an empty column takes a King only, any card, or the rank below difst (a King while it is 1)
		eightoff.bafl=1;assertTrue(a.checkset(0,c(1,13),0,false));assertFalse(a.checkset(0,c(1,7),0,false));
		eightoff.bafl=2;assertTrue(a.checkset(0,c(1,7),0,false));
		eightoff.bafl=3;assertTrue(a.checkset(0,c(1,13),0,false));assertFalse(a.checkset(0,c(1,7),0,false));
		// With difst 8, bafl 3 admits a 7 and refuses a King.
		a.difst=8;assertTrue(a.checkset(0,c(1,7),0,false));assertFalse(a.checkset(0,c(1,13),0,false));
	}

	@Test
	public void daikenChoosesSlotAndWrapsAfterKing(){
		lay(new int[][]{{c(2,9),c(2,2)}},c(1,1),c(0,1),c(3,1));
		assertTrue(a.daiken(c(1,1),2,0,true,0));
		assertTrue(a.daiken(c(0,1),2,1,true,0));
		assertEquals(c(1,1),a.di[2][0]);assertEquals(c(0,1),a.di[2][1]);
		assertFalse(a.daiken(c(2,2),1,0,true,1));	//slot 0 holds suit 1
		// The Ace of suit 3 goes to foundation 3 and foundation 2 stays empty.
		assertTrue(a.daiken(c(3,1),2,2,true,4));
		assertEquals(c(3,1),a.di[2][3]);assertEquals(0,a.di[2][2]);assertEquals(3,a.dinum);
		assertFalse(a.daiken(c(2,2),1,0,false,0));
		//with difst 8 an empty foundation takes an 8, and a King is followed by the Ace
		lay(new int[][]{{c(2,8)},{c(1,1)}});
		a.difst=8;
		a.di[0][0]=1;a.di[1][0]=13;a.di[2][0]=c(1,13);
		// Playing the Ace onto the King of the same suit wraps the rank to 1 and empties column 1.
		assertTrue(a.daiken(c(1,1),1,1,true,0));
		assertEquals(1,a.di[1][0]);assertEquals(0,a.ba[0][1]);
		assertFalse(a.daiken(c(0,1),2,0,false,0));
		// With difst 8, an empty foundation takes the 8 and refuses the Ace.
		assertTrue(a.daiken(c(2,8),1,0,true,0));assertEquals(c(2,8),a.di[2][1]);
	}

	@Test
	public void sqncheckFindsRunStart(){
		int[][] cl={{c(0,10),c(0,9),c(1,8),c(1,7)},{c(0,10),c(0,9),c(1,8),c(2,7)},{c(0,10),c(0,8),c(2,7)},{c(0,4)},{}};
		// Row where each column's run starts; an empty column gives 0. Example, stfl 0, column 0:
		// the 9 of suit 0 breaks the suit, so the run begins at the 8, row 3.
		int[][] sq={{3,4,3,1,0},{4,2,3,1,0},{3,4,2,1,0},{1,1,2,1,0}};
		for(int st=0;st<4;st++){
			eightoff.stfl=st;
			lay(cl);
			for(int i=0;i<5;i++)assertEquals("stfl "+st+" column "+i,sq[st][i],a.sq[i]);
		}
	}

	@Test
	public void columnHoldsAtMostThirtyCards() throws Exception {
		int[] big=new int[30];
		Arrays.fill(big,c(1,2));
		// Twenty-nine 2s of suit 1 end in the 6 of suit 0, the only card the held 5 may go on.
		big[29]=c(0,6);
		lay(new int[][]{big},c(0,5));
		drag(hold(0),col(0,30));
		// A full column of 30 refuses a 31st card.
		assertEquals(30,a.ba[0][0]);assertEquals(c(0,5),a.ho[0]);
		lay(new int[][]{Arrays.copyOfRange(big,1,30)},c(0,5));
		drag(hold(0),col(0,29));
		assertEquals(30,a.ba[0][0]);assertEquals(0,a.ho[0]);
	}
}
