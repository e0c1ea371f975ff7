import java.awt.image.RGBImageFilter;

//Darkens the card sheet for selected cards: every colour channel halved, alpha kept.
public class DarkFilter extends RGBImageFilter {

	public DarkFilter(){ canFilterIndexColorModel=true; }

//*******************************************************
public int filterRGB(int x,int y,int rgb){ return rgb&0xff000000|(rgb>>1)&0x7f7f7f; }

//*******************************************************
}
