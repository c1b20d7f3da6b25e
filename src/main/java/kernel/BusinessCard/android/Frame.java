/*
 * Process-wide singleton holding four x/y points in public mutable ints, all zero at first and
 * created on the first getInstance call through the holder class. isNullFrame is true only when
 * all eight are zero; pic_to_src truncates, so 100 at scale 1.5 gives 150.
 */
package kernel.BusinessCard.android;

public class Frame {

	public int top_x ,top_y,left_x,left_y,right_x,right_y,bottom_x,bottom_y;
	
	private Frame(){
		top_x = 0;
		top_y = 0;
		left_x = 0;
		left_y = 0;
		right_x = 0;
		right_y = 0;
		bottom_x = 0;
		bottom_y = 0;
	}
	
	private static class FrameHolder
	{
		private final static Frame instance = new Frame();
	}
    
    public static Frame getInstance()
    {
        return FrameHolder.instance;
    }
	
	public boolean isNullFrame(){
		if((0 == top_x)&&(0 == top_y)&&(0 == left_x) && (0 == left_y)
		&&(0 == right_y)&&(0 == right_x)&&(0 == bottom_x) && (0 == bottom_y)){
			return true;
		}else {
			return false;
		}
	}
	
	public int pic_to_src(int picsize, float scale){
		return (int)(picsize*scale);
	}
}
