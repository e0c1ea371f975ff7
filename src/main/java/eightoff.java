/*
 * An AWT applet that plays a card patience with eight tableau columns, eight single-card cells and
 * four foundation piles. init sets up the off-screen buffers and starts loading the card sheets.
 * The run thread waits on the MediaTracker, reads the card size from the sheet and calls cardini,
 * which cuts the cards, lays out the field and deals through restart. Mouse handlers change the
 * shared arrays ba, ho, di and sq and the selection fields (chofl, bfx, bfy, bfpl), then call
 * cardcheck and playgame to redraw into gbf. paint copies that buffer to the screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class eightoff extends Applet
	implements ActionListener,MouseListener,MouseMotionListener,Runnable {


	private static final long serialVersionUID=1L;

	/**
	 * Indexed by card number 1 to 52, built as sheet row*13+column+1, so (n-1)/13 is the suit
	 * index and (n-1)%13+1 the rank 1 to 13; slot 0 stays null. darkimg holds filtered copies,
	 * drawn for selected or hinted cards.
	 */
	Image[] cardimg=new Image[54];
	Image[] darkimg=new Image[54];
	/**
	 * One image per back design cut from back.gif, backmax of them, at most 13.
	 */
	static Image[] backimg=new Image[13];
	Image cdimg;
	Image bkimg;
	Image dkimg;
	/**
	 * gfix draws onto imgfix, the whole applet including its frame; gbf onto imgbf, the playing
	 * field; gdr onto imgdr, the still background used while dragging.
	 */
	Graphics gfix,gbf,gdr;
	Image imgfix,imgbf,imgdr;
	MediaTracker mt;
	Thread th=null;
	/**
	 * Phase: 0 while the sheets load, 1 while cards are cut, 2 in play, and 3 to 17 while and
	 * after the finish text is spelled out.
	 */
	int mtnum;

	/**
	 * Row 0 holds the suit, row 1 the rank and row 2 the card number of the top card of each
	 * foundation pile; 0 means the pile is empty.
	 */
	int[][] di=new int[3][4];
	/**
	 * ba[0][i] is the card count of column i and ba[1..count][i] the cards from top to bottom, so
	 * a column holds at most 30 cards.
	 */
	int[][] ba=new int[31][8];
	int[] sq=new int[8];
	/**
	 * The eight cells; 0 means empty.
	 */
	int[] ho=new int[8];

	static int cdw,cdh;
	static int backmax,backnum;
	static boolean chngfl;
	/**
	 * stfl is the suit rule for building (0 same suit, 1 differing suit-index parity, 2 same
	 * parity, 3 any); bafl is the empty-column rule; sqfl allows run moves (0 none, 1 whole run
	 * only, 2 any tail of a run).
	 */
	static int stfl,bafl,sqfl;
	/**
	 * When false, cardcheck always reports a move, so the no-move message never shows.
	 */
	static boolean msgfl;

	/**
	 * dinum counts cards on the foundations; difst is the rank that starts a foundation pile.
	 */
	int w,h,hd,dinum,difst;
	Button trybt,setbt;
	/**
	 * dspm is how many cards a column can show at spacing h before it is compressed.
	 */
	int bax,bay,dix,diy,disth,dsh,dspm=16;
	/**
	 * prspl records what a press hit: 0 nothing, 1 a column, 2 a cell, 3 a foundation; chox and
	 * choy give the column or cell and the row.
	 */
	int hox,hoy,prspl,chox,choy;
	/**
	 * chofl means a card is selected by clicking, with its place in bfx, bfy and bfpl; drgst means
	 * the first drag event of a press has not come yet.
	 */
	boolean chofl,drgst;
	/**
	 * distx and disty hold the offset of the press inside the card, so dragged cards keep that
	 * grab point.
	 */
	int drx,dry,distx,disty;
	int dr1stx,dr1sty;
	boolean dspfl,movefl;
	int bfx,bfy,bfpl;
	boolean hntfl;
	int hntcnt;
	/**
	 * Offset of the playing field inside the applet; mouse coordinates are shifted by it.
	 */
	final int zx=8,zy=38;
	int allx,ally;
	Font f1=new Font("TimesRoman",Font.BOLD,30);
	String kans="CONGRATULATION!";
	int kanlen=getFontMetrics(f1).stringWidth(kans);

//*******************************************************
public void init(){
	// A null layout is needed for the setBounds calls on the buttons to place them.
	setLayout(null);
	// The field is the applet less zx on each side, zy on top and 23 pixels at the bottom.
	allx=getSize().width-zx*2;
	ally=getSize().height-zy-23;
	setBackground(new Color(208,158,0));
	setForeground(Color.black);
	imgfix=createImage(getSize().width,getSize().height);
	gfix=imgfix.getGraphics();
	// This green background is what getBackground later returns when the field is cleared.
	setBackground(new Color(0,128,0));
	setForeground(Color.black);
	imgbf=createImage(allx,ally);
	gbf=imgbf.getGraphics();
	imgdr=createImage(allx,ally);
	gdr=imgdr.getGraphics();
	dspfl=true;
	mtnum=0;stfl=0;bafl=1;sqfl=0;msgfl=true;difst=1;
	add(trybt=new Button("開　始"));trybt.setBounds(50,10,60,20);
	add(setbt=new Button("設　定"));setbt.setBounds(130,10,60,20);
	trybt.addActionListener(this);setbt.addActionListener(this);
	addMouseListener(this);addMouseMotionListener(this);
	mt=new MediaTracker(this);
	cdimg=getImage(getCodeBase(),"trump.gif");
	// Both sheets share tracker ID 0, which run waits on before reading their sizes.
	mt.addImage(cdimg,0);
	bkimg=getImage(getCodeBase(),"back.gif");
	mt.addImage(bkimg,0);
	backnum=1;
	// The frame, title and borders are drawn once into gfix; only the field inside is redrawn
	// later.
	dspset(gfix);
}

//*******************************************************
public void cardini(){
	mt=new MediaTracker(this);
	// Needs cdw and cdh already set by run, since every crop below uses them.
	ImageFilter filter=new DarkFilter();
	ImageProducer producer=new FilteredImageSource(cdimg.getSource(),filter);
	dkimg=createImage(producer);
	mt.addImage(dkimg,1);
	for(int i=0;i<4;i++)
		for(int j=0;j<13;j++){
			int k=i*13+j+1;
			cardimg[k]=createImage(new FilteredImageSource(cdimg.getSource(),
				new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
			darkimg[k]=createImage(new FilteredImageSource(dkimg.getSource(),
				new CropImageFilter(j*cdw,i*cdh,cdw,cdh)));
			mt.addImage(cardimg[k],1);
			mt.addImage(darkimg[k],1);
		}
	for(int i=0;i<backmax;i++){
		backimg[i]=createImage(new FilteredImageSource(bkimg.getSource(),
			new CropImageFilter(i*cdw,0,cdw,cdh)));
		mt.addImage(backimg[i],1);
	}
	// Eight columns plus the foundation column use 9 card widths; what is left after 30 pixels of
	// margin is split into 7 gaps, e.g. allx 800 and cdw 71 give w=(800-639-30)/7=18.
	w=(allx-9*cdw-30)/7;//Basic Field's sites interval width
	h=(ally-cdh*2-10)/(dspm-1);//Basic Field's sites interval height
	// Keeps the overlap step between cdh/6.4 and cdh/5+1, then dspm is recomputed from the step
	// actually used.
	if(h<(int)(cdh/6.4))h=(int)(cdh/6.4);
	else if(h>cdh/5+1)h=cdh/5+1;
	dspm=(ally-cdh*2-10)/h+1;
	bax=(allx-9*cdw-7*w-10)/2;bay=5;
	dix=bax+cdw*8+w*7+10;diy=bay;
	// hd is the vertical gap between the four foundation piles, which fill the height.
	hd=(ally-cdh*4-diy*2)/3;
	hox=bax;hoy=ally-3-cdh;
	// disth is the space between the top of a column and the cell row, shared out when a column
	// holds more than dspm cards.
	disth=hoy-bay-cdh;
	restart();
}

//*******************************************************
public void restart(){
	for(int i=0;i<4;i++)
		for(int j=0;j<3;j++)di[j][i]=0;
	for(int i=0;i<8;i++){
		sq[i]=0;
		ho[i]=0;
		for(int j=0;j<31;j++)ba[j][i]=0;
	}
	prspl=0;movefl=true;chofl=false;hntfl=false;hntcnt=0;
	mtnum=2;
	// Deals again until cardcheck finds at least one move; hntfl was cleared above so no hint is
	// marked.
	do{ cardset(); }while(cardcheck()==false);
}

//*******************************************************
public void cardset(){
	int[] rd=new int[52];
	for(int i=0;i<52;i++)rd[i]=i+1;
	// Fisher-Yates shuffle: step i swaps slot i with a random slot from i to 51.
	for(int i=0;i<51;i++){
		int num=(int)(Math.random()*(52-i));
		int es=rd[num+i];rd[num+i]=rd[i];rd[i]=es;
	}
	int num=0;
	for(int i=0;i<8;i++){
		// 48 cards go six to each column, the other four fill cells 0 to 3.
		for(int j=0;j<6;j++){ ba[j+1][i]=rd[num];num++; }
		ba[0][i]=6;
	}
	dinum=0;
	for(int i=0;i<4;i++){ ho[i]=rd[num];num++; }
	for(int i=0;i<8;i++){
		sqncheck(i);
	}
}

//*******************************************************
public void paint(Graphics g){
	// Copies the field buffer into the framed image at (zx,zy), then shows the whole image.
	gfix.drawImage(imgbf,zx,zy,this);
	g.drawImage(imgfix,0,0,this);
}

//*******************************************************
public void update(Graphics g){ paint(g); }

//*******************************************************
public void start(){
	if(th==null){
		th=new Thread(this);
		th.start();
	}
	repaint();
}

//*******************************************************
public void stop(){ if(th!=null)th=null; }

//*******************************************************
public void destroy(){ gfix.dispose();gbf.dispose();gdr.dispose();
	removeMouseListener(this);removeMouseMotionListener(this); }

//*******************************************************
public void run(){
	if(mtnum<2){
		dspfl=true;
		// openwait is called every 500 ms so its message blinks while loading.
		while(mt.checkID(0,true)==false){
			openwait(gbf);
			try{ Thread.sleep(500); }catch(InterruptedException e){}
		}
		// The card sheet has 13 columns and 4 rows; the +1 lets a sheet one pixel short still
		// divide, e.g. width 935 gives cdw=936/13=72.
		cdw=(cdimg.getWidth(this)+1)/13;
		cdh=(cdimg.getHeight(this)+1)/4;
		// Number of back designs that fit across back.gif, capped to the size of backimg.
		backmax=(bkimg.getWidth(this)+1)/cdw;
		if(backmax>13)backmax=13;
		openwait(gbf);
		mtnum=1;
		cardini();
		while(mt.checkID(1,true)==false){
			openwait(gbf);
			try{ Thread.sleep(500); }catch(InterruptedException e){}
		}
		mtnum=2;
		stop();
		// cardini has already dealt through restart, so the first layout can be drawn now.
		playgame(gbf);
		return;
	}
	if(mtnum==2){
		// Each step shows one more letter of kans, 1 to 15 characters. mtnum then stays above 2,
		// so playgame draws the whole string and starts no other thread. A new deal sets mtnum back
		// to 2, which ends the loop.
		for(int i=0;i<15&&mtnum==i+2;i++){
			mtnum++;
			kansei(gbf);
			try{ Thread.sleep(150); }catch(InterruptedException e){}
		}
		stop();
		return;
	}
}

//*******************************************************
public void openwait(Graphics g){
	g.setColor(getBackground());
	g.fillRect(0,0,allx,ally);
	g.setFont(new Font("TimesRoman",Font.BOLD,26));
	g.setColor(new Color(255,255,0));
	// dspfl alternates each call, so the text is drawn on every other call only.
	if(dspfl==false)dspfl=true;
	else{
		dspfl=false;
		if(mtnum==0)g.drawString("Loading .....",(allx-130)/2,(ally-60-60)/2);
		else g.drawString("Setting .....",(allx-130)/2,(ally-60-60)/2);
	}
	repaint();
}

//*******************************************************
public void kansei(Graphics g){
	// mtnum 3 shows one letter, 17 shows all 15.
	g.drawString(kans.substring(0,mtnum-2),(allx-kanlen)/2,ally/2);
	repaint();
}

//*******************************************************
public void dspset(Graphics g){
	g.setColor(new Color(208,158,0));
	g.fillRect(0,0,getSize().width,getSize().height);
	g.setColor(Color.black);
	g.drawRect(5,5,getSize().width-11,getSize().height-26);
	g.drawLine(5,35,allx+zx+2,35);
	g.setFont(new Font("TimesRoman",Font.BOLD,26));
	g.drawString("E   I   G   H   T   O   F   F",allx-485,30);
	g.setFont(new Font("TimesRoman",Font.PLAIN,12));
	g.drawString("E I G H T O F F  Ver1.0",15,ally+54);
	g.drawString("Copyright (c) 2006- Taro  All rights reserved",allx-235,ally+54);
	g.setColor(new Color(0,96,0));
	g.drawLine(zx-2,zy-2,allx+zx+1,zy-2);g.drawLine(zx-2,zy-1,allx+zx,zy-1);
	g.drawLine(zx-2,zy,zx-2,ally+zy+1);g.drawLine(zx-1,zy,zx-1,ally+zy);
	g.setColor(new Color(0,158,0));
	g.drawLine(allx+zx+1,zy-1,allx+zx+1,ally+zy+1);g.drawLine(allx+zx,zy,allx+zx,ally+zy+1);
	g.drawLine(zx,ally+zy,allx+zx-1,ally+zy);g.drawLine(zx-1,ally+zy+1,allx+zx-1,ally+zy+1);
}

//*******************************************************
public void playgame(Graphics g){
	g.setColor(getBackground());
	g.fillRect(0,0,allx,ally);
	g.setColor(Color.black);
	g.setFont(new Font("TimesRoman",Font.BOLD,14));
	// Shows how many cards are not yet on the foundations.
	g.drawString("残り枚数："+(52-dinum),hox,hoy-10);
	g.setColor(new Color(0,158,0));
	for(int i=0;i<8;i++){
		int prx=bax+i*(cdw+w);
		int mai=ba[0][i];
		if(mai!=0){
			dsh=h;
			// A long column is squeezed to fit disth, e.g. disth 300 and 21 cards give
			// dsh=300/20+1=16.
			if(mai>dspm)dsh=disth/(mai-1)+1;
			for(int j=1;j<=mai;j++){
				int pry=bay+j*dsh-dsh;
				// With a column card selected, that card and all below it are drawn dark.
				if(chofl==true&&bfpl==1){
					if(j>=bfy&&bfx==i)g.drawImage(darkimg[ba[j][i]],prx,pry,this);
					else g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				} else g.drawImage(cardimg[ba[j][i]],prx,pry,this);
			}
		} else g.drawRect(prx,bay,cdw,cdh);
	}
	for(int i=0;i<4;i++){
		int pry=diy+i*(cdh+hd);
		if(di[2][i]==0)g.drawRect(dix,pry,cdw,cdh);
		else g.drawImage(cardimg[di[2][i]],dix,pry,this);
	}
	for(int i=0;i<8;i++){
		int prx=hox+i*(cdw+w);
		if(ho[i]==0)g.drawRect(prx,hoy,cdw,cdh);
		else {
			if(chofl==true&&bfpl==2&&bfx==i)g.drawImage(darkimg[ho[i]],prx,hoy,this);
			else g.drawImage(cardimg[ho[i]],prx,hoy,this);
		}
	}
	// movefl is the result of the last cardcheck.
	if(movefl==false){
		g.setColor(Color.red);
		g.setFont(new Font("TimesRoman",Font.BOLD,14));
		g.drawString("これ以上、置けません。",hox+(cdw+w)*3-w,hoy-10);
	}
	// On the first draw after the last card is placed, mtnum is still 2 and the finish animation
	// thread starts; later draws show the whole text.
	if(dinum==52){
		g.setColor(Color.black);
		g.setFont(f1);
		if(mtnum==2){
			th=new Thread(this);th.start();
		} else g.drawString(kans,(allx-kanlen)/2,ally/2);
		movefl=true;
	}
	repaint();
}

//*******************************************************
public void dragimgfx(Graphics g){
	// Clears the field and draws only the parts no drag ever moves; the column and cell parts come
	// from dragimgba or dragimgho.
	g.setColor(getBackground());
	g.fillRect(0,0,allx,ally);
	g.setColor(Color.black);
	g.setFont(new Font("TimesRoman",Font.BOLD,14));
	g.drawString("残り枚数："+(52-dinum),hox,hoy-10);
	g.setColor(new Color(0,158,0));
	for(int i=0;i<4;i++){
		int pry=diy+i*(cdh+hd);
		if(di[2][i]==0)g.drawRect(dix,pry,cdw,cdh);
		else g.drawImage(cardimg[di[2][i]],dix,pry,this);
	}
	if(movefl==false){
		g.setColor(Color.red);
		g.drawString("これ以上、置けません。",hox+(cdw+w)*3-w,hoy-10);
	}
}

//*******************************************************
public void dragimgho(Graphics g){
	g.setColor(new Color(0,158,0));
	for(int i=0;i<8;i++){
		int prx=bax+i*(cdw+w);
		int mai=ba[0][i];
		if(mai!=0){
			dsh=h;
			if(mai>dspm)dsh=disth/(mai-1)+1;
			for(int j=1;j<=mai;j++){
				int pry=bay+j*dsh-dsh;
				g.drawImage(cardimg[ba[j][i]],prx,pry,this);
			}
		} else g.drawRect(prx,bay,cdw,cdh);
	}
	for(int i=0;i<8;i++){
		int prx=hox+i*(cdw+w);
		// The cell being dragged from is drawn as an empty frame.
		if(ho[i]==0||chox==i)g.drawRect(prx,hoy,cdw,cdh);
		else g.drawImage(cardimg[ho[i]],prx,hoy,this);
	}
}

//*******************************************************
public void dragimgba(Graphics g){
	g.setColor(new Color(0,158,0));
	for(int i=0;i<8;i++){
		int prx=bax+i*(cdw+w);
		int mai=ba[0][i];
		if(mai==0)g.drawRect(prx,bay,cdw,cdh);
		else {
			dsh=h;
			if(mai>dspm)dsh=disth/(mai-1)+1;
			if(chox!=i){
				for(int j=1;j<=mai;j++){
					int pry=bay+j*dsh-dsh;
					g.drawImage(cardimg[ba[j][i]],prx,pry,this);
				}
			} else {
				// Cards from choy down are being dragged, so only rows above it are drawn; choy 1
				// leaves the column empty.
				if(choy==1)g.drawRect(prx,bay,cdw,cdh);
				else{
					for(int j=1;j<choy;j++){
						int pry=bay+j*dsh-dsh;
						g.drawImage(cardimg[ba[j][i]],prx,pry,this);
					}
				}
			}
		}
	} 
	for(int i=0;i<8;i++){
		int prx=hox+i*(cdw+w);
		if(ho[i]==0)g.drawRect(prx,hoy,cdw,cdh);
		else g.drawImage(cardimg[ho[i]],prx,hoy,this);
	}
}

//*******************************************************
public void dragameho(Graphics g){
	// Each drag event restores the saved background and draws the moving card at the pointer.
	g.drawImage(imgdr,0,0,this);
	g.drawImage(cardimg[ho[chox]],drx,dry,this);
}

//*******************************************************
public void dragameba(Graphics g){
	g.drawImage(imgdr,0,0,this);
	int mai=ba[0][chox];
	dsh=h;
	if(mai>dspm)dsh=disth/(mai-1)+1;
	// Draws the dragged cards from row choy to the bottom with the column's current spacing.
	for(int i=choy;i<=mai;i++) g.drawImage(cardimg[ba[i][chox]],drx,dry+(i-choy)*dsh,this);
}

//*******************************************************
public void actionPerformed(ActionEvent e){
	if(e.getSource()==trybt){
		restart();
		playgame(gbf);
	} else if(e.getSource()==setbt){
		chngfl=false;
		// chngfl is read after setVisible returns; when it has been set, a new deal is started.
		SetEof setei=new SetEof(getFrame(),"設　　定　　変　　更",true);
		setei.setVisible(true);
		if(chngfl==true){
			chngfl=false;
			restart();
			playgame(gbf);
		}
	}
}

//*******************************************************
public void mousePressed(MouseEvent e){
	// Coordinates are made relative to the field, as are all layout positions.
	int x=e.getX()-zx;int y=e.getY()-zy;
	int i,j,sitenx=0,siteny=0,mai;
	drgst=true;
	prspl=0;chox=0;choy=0;
	dr1stx=x;dr1sty=y;
	// The cell row is hit-tested first, then the foundation column, and anything else is treated
	// as the tableau.
	if(x>=hox&&x<hox+cdw*8+w*7&&y>hoy&&y<hoy+cdh){
		for(i=0;i<8;i++){
			sitenx=hox+i*(cdw+w);
			if(x>=sitenx&&x<sitenx+cdw){
				distx=x-sitenx;
				disty=y-hoy;
				prspl=2;
				chox=i;
				return;
			}
		}
	} else if(x>=dix&&x<dix+cdw&&y>=diy&&y<diy+hd*3+cdh*4){
		for(i=0;i<4;i++){
			siteny=diy+i*(cdh+hd);
			if(y>=siteny&&y<siteny+cdh){
				prspl=3;
				choy=i;
				return;
			}
		}
	} else {
		for(i=0;i<8;i++){
			sitenx=bax+i*(cdw+w);
			if(x>=sitenx&&x<sitenx+cdw){
				mai=ba[0][i];
				if(mai>0){
					dsh=h;
					if(mai>dspm)dsh=disth/(mai-1)+1;
					for(j=1;j<=mai;j++){
						siteny=bay+j*dsh-dsh;
						int taka=dsh;
						// Overlapped cards only show a strip dsh high; the bottom card is hit over
						// its full height.
						if(j==mai)taka=cdh;
						if(y>=siteny&&y<siteny+taka){
							distx=x-sitenx;
							disty=y-siteny;
							chox=i;choy=j;
							prspl=1;
							return;
						}
					}
				} else if(y>=bay&&y<bay+cdh){
					// A press on an empty column leaves choy 0, so it can only be a drop target.
					chox=i;
					prspl=1;
					break;
				}
			}
		}
	}
}

//*******************************************************
public void mouseReleased(MouseEvent e){
	int x=e.getX()-zx;int y=e.getY()-zy;
	int rlspl=0,i,j,mai;int sitenx=0,siteny=0;int canx=0,cany=0;
	// Finds the release target the same way mousePressed finds its source, giving rlspl, canx and
	// cany.
	if(x>=hox&&x<hox+cdw*8+w*7&&y>hoy&&y<hoy+cdh)
		for(i=0;i<8;i++){
			sitenx=hox+i*(cdw+w);
			if(x>=sitenx&&x<sitenx+cdw){
				rlspl=2;canx=i;
				break;
			}
		} else if(x>=dix&&x<dix+cdw&&y>=diy&&y<diy+hd*3+cdh*4)
		for(i=0;i<4;i++){
			siteny=diy+i*(cdh+hd);
			if(y>=siteny&&y<siteny+cdh){
				rlspl=3;cany=i;
				break;
			}
		} else
		for(i=0;i<8;i++){
			sitenx=bax+i*(cdw+w);
			if(x>=sitenx&&x<sitenx+cdw){
				mai=ba[0][i];
				if(mai>0){
					dsh=h;if(mai>dspm)dsh=disth/(mai-1)+1;
					for(j=1;j<=mai;j++){
						siteny=bay+j*dsh-dsh;
						int taka=dsh;
						if(j==mai)taka=cdh;
						if(y>=siteny&&y<siteny+taka){
							canx=i;cany=j;rlspl=1;
							break;
						}
					}
					if(rlspl>0)break;
				} else if(y>=bay&&y<bay+cdh){
					canx=i;rlspl=1;
					break;
				}
			}
		}
	// Less than 7 pixels of movement on the same spot counts as a click, not a drag.
	sitenx=Math.abs(x-dr1stx);siteny=Math.abs(y-dr1sty);
	if(sitenx<7&&siteny<7&&prspl>0&&chox==canx&&choy==cany){
		if(chofl==false)
		switch(rlspl){
		case 1:	mai=ba[0][canx];
			if(mai>0){
				if(mai==cany){
					int bfnum=ba[mai][canx];
					// Clicking a column's bottom card sends it to a foundation if it fits;
					// otherwise it becomes the selection.
					if(daiken(bfnum,1,canx,true,0)==false){
						chofl=true; 
						bfx=canx; bfy=cany; bfpl=1;
					}
				} else if(sqfl==1){
					if(sq[canx]==cany){
						chofl=true;
						bfpl=1; bfx=canx; bfy=cany;
					}
				} else if(sqfl==2&&cany>=sq[canx]){
					chofl=true;
					bfpl=1; bfx=canx; bfy=cany;
				}
			} break;
		case 2:	int bfnum=ho[canx];
			if(bfnum>0){     
				if(daiken(bfnum,2,canx,true,0)==false){
					chofl=true;
					bfpl=2; bfx=canx;
				}
			} break;
		} else {
		// A click with a card already selected always clears the selection and tries to move it to
		// the clicked place.
		chofl=false;
		switch(rlspl){
		case 1:	mai=ba[0][canx];
			// On an empty column mai is 0, so nxnum is the count 0 and checkset applies the
			// empty-column rule.
			int nxnum=ba[mai][canx];
			if(bfpl==1){
				int num=ba[0][bfx];
				int bfnum=ba[bfy][bfx];
				int sa=num-bfy+1;
				// Moves sa cards, from bfy to the bottom of the source, as long as the target
				// stays within 30 cards.
				if(checkset(nxnum,bfnum,0,false)&&mai+sa<=30){
					for(i=0;i<sa;i++){
						ba[mai+i+1][canx]=ba[bfy+i][bfx];
						ba[bfy+i][bfx]=0;
					}
					ba[0][canx]+=sa;
					ba[0][bfx]-=sa;
					sqncheck(bfx);
					// The moved cards now fill the empty column, so its run starts at row 1.
					if(mai==0) sq[canx]=1;
				} 
			} else if(bfpl==2){
				int bfnum=ho[bfx];
				if(checkset(nxnum,bfnum,0,false)&&mai<30){
					ba[mai+1][canx]=ho[bfx];
					ho[bfx]=0;
					ba[0][canx]++;
					if(mai==0) sq[canx]=1;
				} 
			} break;
		// Only a column's bottom card can go into an empty cell.
		case 2:	if(bfpl==1&&ho[canx]==0&&bfy==ba[0][bfx]){
				ho[canx]=ba[bfy][bfx];
				ba[bfy][bfx]=0;
				ba[0][bfx]--;
				sqncheck(bfx);
			} break;
		case 3:	switch(bfpl){
			case 1:	int num=ba[0][bfx];
				// cany+1 is passed because daiken takes pile numbers from 1, with 0 meaning any
				// pile.
				if(num>0&&num==bfy)daiken(ba[bfy][bfx],1,bfx,true,cany+1);
				break;
			case 2:	daiken(ho[bfx],2,bfx,true,cany+1);
				break;
			} break;
		}
		}
	} else {
		// Drag release: same moves as the click case, with the press position as the source.
		switch(rlspl){
		case 1:	mai=ba[0][canx];
			int nxnum=ba[mai][canx];
			switch(prspl){
			case 1:	int num=ba[0][chox];
				boolean fl=false;
				if(num>0){
					// fl says the pressed card may be moved: it is the bottom card, or run moves
					// allow it.
					if(num==choy)fl=true;
					else if(sqfl==1){
						if(sq[chox]==choy) fl=true; 
					} else if(sqfl==2){
						if(choy>=sq[chox]) fl=true;
					}
					if(fl==true){
						int bfnum=ba[choy][chox];
						int sa=num-choy+1;
						if(checkset(nxnum,bfnum,0,false)&&mai+sa<=30){
							for(i=0;i<sa;i++){
								ba[mai+i+1][canx]=ba[choy+i][chox];
								ba[choy+i][chox]=0;
							}
							ba[0][canx]+=sa;
							ba[0][chox]-=sa;
							sqncheck(chox); 
							if(mai==0) sq[canx]=1;
						}
					}
				} break;
			case 2:	int bfnum=ho[chox];
				if(bfnum>0&&checkset(nxnum,bfnum,0,false)&&mai<30){
					ba[mai+1][canx]=ho[chox];
					ho[chox]=0;
					ba[0][canx]++;
						if(mai==0) sq[canx]=1;
				}
				break;
			} break;
		case 2:	if(prspl==1&&ho[canx]==0&&choy>0&&choy==ba[0][chox]){
				ho[canx]=ba[choy][chox];
				ba[choy][chox]=0;
				ba[0][chox]--;
				sqncheck(chox);
			} break;
		case 3:	switch(prspl){
			case 1:	int num=ba[0][chox];
				if(num>0&&num==choy) daiken(ba[choy][chox],1,chox,true,cany+1);
				break;
			case 2:	daiken(ho[chox],2,chox,true,cany+1);
				break;
			} break;
		}
	}
	// Every release rechecks for remaining moves; false makes playgame show the no-move message.
	movefl=cardcheck();
	playgame(gbf);
}

//*******************************************************
public void mouseClicked(MouseEvent e){
	int x=e.getX();int y=e.getY();int p=e.getButton();
	// Two right-button clicks in the top-right corner without moving the mouse turn on the hint.
	if(x>allx+10&&y<10&&p==3){
		hntcnt++;
		if(hntcnt==2){
			hntcnt=0;hntfl=true;
			chofl=false;bfpl=0;bfx=0;bfy=0;
			// With hntfl set, cardcheck marks the source of the first move it finds as selected,
			// so playgame draws it dark.
			cardcheck();playgame(gbf);
		}
	}
}

//*******************************************************
public void mouseMoved(MouseEvent e){ hntcnt=0;hntfl=false; }
public void mouseEntered(MouseEvent e){}
public void mouseExited(MouseEvent e){}

//*******************************************************
public void mouseDragged(MouseEvent e){
	int x=e.getX()-zx;int y=e.getY()-zy;
	if(prspl>0&&chofl==false){
		drx=x-distx;dry=y-disty;
		// The first drag event saves the still background once; later events only redraw the
		// moving cards over it.
		if(drgst==true){
			drgst=false;
			dragimgfx(gdr);
			switch(prspl){
			case 1:	if(ba[0][chox]>0)dragimgba(gdr);
				break;
			case 2:	if(ho[chox]>0)dragimgho(gdr);
				break;
			}
		}
		switch(prspl){
		case 1:	if(ba[0][chox]>0)dragameba(gbf);
			break;
		case 2:	if(ho[chox]>0)dragameho(gbf);
			break;
		}
		repaint();
	}
}

//*******************************************************
public boolean checkset(int nn,int bn,int ud,boolean akfl){
	// Returns whether card bn may be placed on card nn, with nn 0 for an empty column; ud 0 builds
	// down, 1 up, 2 either; akfl lets the ranks wrap between king and ace.
	boolean flg=false,ofl=false;
	if(bn>0){    
		int nc=(nn-1)%13+1,ns=(nn-1)/13,bc=(bn-1)%13+1,bs=(bn-1)/13;
		// bafl 1 takes only kings, 2 any card, 3 the rank just below difst, or a king when difst
		// is 1.
		if(nn==0){
			switch(bafl){
			case 1:	if(bc==13)flg=true;
				break;
			case 2:	flg=true;
				break;
			case 3:	if(difst==1){
					if(bc==13)flg=true;
				} else if(bc==difst-1)flg=true;
				break;
			} 
		} else if(bc>0){
			switch(ud){
			// Wrap for building down: an ace target counts as 14, so a king fits on it.
			case 0:	if(akfl==true&&nc==1)nc=14;
				if(bc+1==nc)ofl=true;
				break;
			case 1:	if(akfl==true&&nc==13)nc=0;
				if(bc-1==nc)ofl=true;
				break;
			case 2:	if(akfl==true&&
					((bc==1&&nc==13)||(bc==13&&nc==1)))ofl=true;
				if(ofl==false&&(bc-1==nc||bc+1==nc)){
					ofl=true;
				} break;
			} if(ofl==true){
				// The suit test uses the suit index 0 to 3; e.g. stfl 1 puts suit 0 or 2 only on
				// suit 1 or 3.
				switch(stfl){
				case 0:	if(bs==ns)flg=true;
					break;
				case 1:	if(bs%2!=ns%2)flg=true;
					break;
				case 2:	if(bs%2==ns%2)flg=true;
					break;
				case 3:	flg=true;
					break;
				}
			}
		}
	} return flg;
}

//*******************************************************
public boolean daiken(int num,int pl,int xx,boolean ff,int dp){
	boolean sfl=false;
	if(num>0){     
		int ncd=(num-1)%13+1,nst=(num-1)/13;
		int stn=0,bst,bcd;
		// dp 0 searches the four piles in order and uses the first that accepts; dp above 0 checks
		// only pile dp-1.
		if(dp<=0){
			for(int i=0;i<4;i++){
				bst=di[0][i];bcd=di[1][i];stn=i;
				if(bcd==0){
					if(ncd==difst){ sfl=true; break; }
				} else {
					// A king on a pile counts as 0, so an ace follows it when difst is above 1.
					if(bcd==13)bcd=0;
					if(bcd+1==ncd&&bst==nst){ sfl=true; break; }
				}
			}
		} else {
			dp--;stn=dp;
			bst=di[0][dp];bcd=di[1][dp];
			if(bcd==0) {
				if(ncd==difst) sfl=true; 
			} else {
				if(bcd==13)bcd=0;
				if(bcd+1==ncd&&bst==nst)sfl=true;
			}
		}
		// With ff false only the test is done; with ff true the card is recorded and taken off
		// column xx (pl 1) or cell xx (pl 2).
		if(sfl==true&&ff==true){
			di[0][stn]=nst;
			di[1][stn]=ncd;
			di[2][stn]=num;
			dinum++;
			switch(pl){
			case 1:	int mai=ba[0][xx];
				ba[mai][xx]=0;
				ba[0][xx]--;
				sqncheck(xx);
				break;
			case 2:	ho[xx]=0;
				break;
			}
		}
	} return sfl;
}

//*******************************************************
//sq[x]: row where the movable run at the bottom of column x starts (0 when the column is empty)
public void sqncheck(int x)
{
	int bfnum,bfcd,bfst,nxnum,nxcd,nxst,fl;
	int num=ba[0][x];
	// A column of one card has sq 1, an empty one 0.
	sq[x]=1;
	if(num<=1)  { if(num==0)sq[x]=0;return; }
	bfnum=ba[num][x];
	bfcd=(bfnum-1)%13+1;
	bfst=(bfnum-1)/13;
	// Walks up from the bottom while each card is one rank higher and passes the suit rule; e.g.
	// same-suit ranks 9,7,6,5 from the top give sq 2, since 9 does not follow 7.
	for(int i=num-1;i>0;i--){
		nxnum=ba[i][x];
		nxcd=(nxnum-1)%13+1;
		nxst=(nxnum-1)/13;
		if(bfcd+1!=nxcd){ sq[x]=i+1;  return;  }
		fl=0;
		switch(stfl){
           	case 0: if(bfst==nxst)fl=1;
                	break;
		case 1: if(bfst%2!=nxst%2)fl=1;
                	break;
		case 2: if(bfst%2==nxst%2)fl=1;
                	break;
		case 3: fl=1;
                	break;
	        }
		if(fl==0){ sq[x]=i+1;  return;  }
		bfcd=nxcd;bfst=nxst;
	}
}

//*******************************************************
//Returns whether any move is left; when hntfl is set, the hinted card is marked
public boolean cardcheck(){
	boolean chkfl=false;
	int mai,bfnum,nxnum,num;
	int i=0,j=0,k=0,l=0;
// Checks, in order, cell cards to a foundation or a column, a column's bottom card to a
// foundation, and cards or runs from column j onto column i; the first hit ends the search.
outhoba:
	for(i=0;i<8;i++){
		if(ho[i]>0){
			if(daiken(ho[i],2,i,false,0)==true){
				if(hntfl==true){bfx=i; bfpl=2; chofl=true;}
				chkfl=true;
				break outhoba;
			} bfnum=ho[i];
			for(j=0;j<8;j++){
				mai=ba[0][j];
				nxnum=ba[mai][j];
				// When column j is empty, mai is 0 and nxnum is the count 0, the empty-column
				// case.
				if(checkset(nxnum,bfnum,0,false)&&mai<30){
					if(hntfl==true){bfx=i; bfpl=2; chofl=true;}
					chkfl=true;
					break outhoba;
				}
			}
		}
		mai=ba[0][i];
		if(mai>0&&daiken(ba[mai][i],1,i,false,0)==true){
			if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
			chkfl=true;
			break outhoba;
		}
		nxnum=ba[mai][i];
		for(j=0;j<8;j++){
			if(i!=j){
				num=ba[0][j];
				bfnum=ba[num][j];
				if(num>0){
					if(checkset(nxnum,bfnum,0,false)&&mai<30){
						// A lone bottom card counts as a move, except onto an empty column from a
						// column of one card, which changes nothing.
						if(num==sq[j]){
							if(mai!=0){
								if(hntfl==true){bfx=j; bfy=num; bfpl=1; chofl=true;}
								chkfl=true;
								break outhoba;
							} else if(num>1){
								if(hntfl==true){bfx=j; bfy=num; bfpl=1; chofl=true;}
								chkfl=true;
								break outhoba;
							}
						} else if(num>1){
							// A card taken from a run counts only if the card it uncovers can go
							// to a foundation.
							bfnum=ba[num-1][j];
							if(daiken(bfnum,2,j,false,0)==true){
								if(hntfl==true){bfx=j; bfy=num; bfpl=1; chofl=true;}
								chkfl=true;
								break outhoba;
							}
						}
					}
					// Run moves test the top of the run, or in mode 2 each tail, with rank wrap
					// on.
					if(sqfl>0){
						bfnum=ba[sq[j]][j];
						if(checkset(nxnum,bfnum,0,true)&&mai+num-sq[j]<30){
							if(mai!=0){
								if(hntfl==true){bfx=j; bfy=sq[j]; bfpl=1; chofl=true;}
								chkfl=true;
								break outhoba;
							} else if(sq[j]>1){
								if(hntfl==true){bfx=j; bfy=sq[j]; bfpl=1; chofl=true;}
								chkfl=true;
								break outhoba;
							}
						} if(sqfl==2&&num>sq[j]){
							for(k=num;k>sq[j];k--){
								bfnum=ba[k][j];
								if(checkset(nxnum,bfnum,0,true)&&mai+num-k<30){
									if(k>1){
										bfnum=ba[k-1][j];
										if(daiken(bfnum,2,j,false,0)==true){
											if(hntfl==true){bfx=j; bfy=k; bfpl=1; chofl=true;}
											chkfl=true;
											break outhoba;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	// No direct move was found, so free cells are tried as a way to uncover cards.
	if(chkfl==false){
		num=0;
		for(i=0;i<8;i++) if(ho[i]==0)num++;
		if(num>0){
			for(i=0;i<8;i++){
				mai=ba[0][i];
				// The cells can take the whole run of column i when it is no longer than the free
				// cells, e.g. rows 4 to 6 need 3 free cells.
				if(mai>0&&mai-sq[i]<num){
					if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
					chkfl=true;
					break;
				}
			}
			if(chkfl==false){
				int sa;
outba:				for(i=0;i<8;i++){
					mai=ba[0][i];
					if(mai>0){
						sa=sq[i];
						// sa is the highest row that can be cleared into the cells, e.g. 8 cards,
						// sq 3 and 2 free cells give sa 7, so rows 8, 7 and 6 are tested.
						if(mai-sq[i]+1>num)sa=mai-num+1;
						if(mai>=sa-1){
							for(j=mai;j>=sa-1;j--){
								if(j>0){
									nxnum=ba[j][i];
									if(daiken(nxnum,1,i,false,0)==true){
										if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
										chkfl=true;
										break outba;
									} for(k=0;k<8;k++){
										int nn=ba[0][k];
										if(i!=k&&nn>0){
											bfnum=ba[nn][k];
											if(checkset(nxnum,bfnum,0,true)&&mai<30){
												if(nn==sq[k]){
													if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
													chkfl=true;
													break outba;
												} else if(nn>1){
													bfnum=ba[nn-1][k];
													if(daiken(bfnum,1,k,false,0)==true){
														if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
														chkfl=true;
														break outba;
													}
								   				}
												if(sqfl>0){
													bfnum=ba[sq[k]][k];
													if(checkset(nxnum,bfnum,0,true)&&mai+nn-sq[k]<30){
														if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
														chkfl=true;
														break outba;
													} if(sqfl==2&&nn>sq[k]){
														for(l=nn;l>sq[k];l--){
															bfnum=ba[l][k];
															if(checkset(nxnum,bfnum,0,true)&&mai+nn-l<30){
																if(l>1){
																	bfnum=ba[l-1][k];
																	if(daiken(bfnum,1,k,false,0)==true){
																		if(hntfl==true){bfx=i; bfy=mai; bfpl=1; chofl=true;}
																		chkfl=true;
																		break outba;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	// A finished game also counts as having moves, so no message is shown.
	if(msgfl==false||dinum==52) chkfl=true;
	return chkfl;
}

//*******************************************************
public Frame getFrame(){
	// Walks up the container chain to the enclosing Frame for the dialog; the result is null if
	// there is none.
	Container parent=getParent();
	while(!(parent instanceof Frame)&&parent!=null) parent=parent.getParent();
	return (Frame)parent;
}

//*******************************************************
}
