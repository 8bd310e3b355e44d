/*
 * Lays out a container's image and text children in rows of height lineHeight, keeping the free
 * horizontal spans of each row in a LineInfo. An image takes whole rows wherever a span of its
 * width is free in enough consecutive rows at or below ypointer; otherwise it starts new rows at
 * the bottom. Text is cut to fit the free spans row by row and moves ypointer down. Each placement
 * calls take on the rows it covers, so later children see only what is left. The container's
 * layout size ends as its style size plus the widest right edge and the lowest bottom edge found.
 */
package com.brivarel.engine.render.core;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.render.control.CWebImageDisplay;
import com.brivarel.engine.render.control.CWebTextDisplay;

import java.util.Vector;

public class NatureLayout implements  LayoutManager
{
	/**
	 * Static and only ever raised by layout, so a large font seen in one layout keeps rows taller
	 * in every later layout.
	 */
	public static int lineHeight=24;
	/**
	 * A gap of MINUNIT or less left beside a taken span is dropped rather than kept as a free
	 * span.
	 */
	public static int MINUNIT=20;
	/**
	 * blocks holds up to ten free spans as start/end pairs in left-to-right order, and len counts
	 * the spans in use; a new row starts as the single span [0,w].
	 */
	class LineInfo//each line keeps its free blocks as pairs [start,end]
	{
		public int line;
		int[] blocks;
		int width;
		int len;

		public LineInfo(int w) //initialation
		{
			blocks = new int[20];
			width=w;
			blocks[0]=0;
			blocks[1]=w;
			len=1;
			
		}
		/**
		 * Finds the first span that fully contains [start,start+width], removes it, then puts back
		 * the left and right leftovers in its place, each only if wider than MINUNIT. Example: on
		 * row [0,300], take(0,100) leaves only [100,300] because the left gap is 0; take(150,50)
		 * on that gives [100,150] and [200,300]. When no span contains the range it returns false
		 * and changes nothing.
		 */
		public boolean take(int start, int width)
		{
			for(int i=0;i<len<<1;i+=2)
			{
				if(start <blocks[i]||start+width>blocks[i+1])
					continue;
				int index=i;
				int tmpx1=blocks[index];
				int tmpx2=blocks[index+1];
				// Shifting the tail left deletes the pair at index; the later copies shift it
				// right to open room for a new pair.
				System.arraycopy(blocks, index+2, blocks, index, blocks.length-index-2);
				--len;
				int tmp=start-tmpx1;
				if(tmp>MINUNIT)//要买的块块离左边有一定距离，此时要再分块，就是分出来两个挨着的块块
				{
					System.arraycopy(blocks, index, blocks, index+2, blocks.length-index-2);
					blocks[index]=tmpx1;
					blocks[index+1]=start;
					index+=2;
					++len;
				}
				tmp=tmpx2-(start+width);//如果要买的块块离右边有一定的距离，就把右边另外分离出一个块块
				if(tmp>MINUNIT)
				{
					System.arraycopy(blocks, index, blocks, index+2, blocks.length-index-2);
					blocks[index]=start+width;
					blocks[index+1]=tmpx2;
					++len;
				}
				return true;//如果买到了这块地，就返回true
			}//如果块块在所有的这些块快里的任意一个中找到了，就跳出循环
			
			return false;
		}

		/**
		 * Returns the first span that starts at or after offset and has at least w room, trimmed
		 * to [start,start+w], or null.
		 */
		public int[] hasRoom(int offset, int w)//是否有空房间
		{
			for(int i=0;i<blocks.length>>1;i+=2)
			{
				if(blocks[i]>=offset&&blocks[i+1]-blocks[i]>=w)
				{
					return new int[]{blocks[i],blocks[i]+w};//返回块起点和起点+w
				}
							
			}
			return null;
		}

		/**
		 * True when one free span covers [start,end]; used to confirm the rows below an image's
		 * first row.
		 */
		public boolean isSpare(int start, int end)
		{
			for(int i=0;i<blocks.length>>1;i+=2)
			{
				if(blocks[i]<=start&&blocks[i+1]>=end)
					return true;
				
			}
			return false;
		
		}

		public boolean hasMoreBlocks()
		{
			return len>0;
		}

		/**
		 * Leftmost free span; callers check hasMoreBlocks first, because once len reaches 0 this
		 * pair no longer describes a free span.
		 */
		public int[] getFirstBlock()
		{
			return new int[]{blocks[0],blocks[1]};
		}
	}

	public void layout(Component tmpcmp)
	{
		int size;//定义整型变量size
	    int width=0,height=0,ypointer=0;//定义width，height的初始值都为0，ypointer为0
	    Vector lines=new Vector();//定义Vector变量lines，并实例化
	    // Width falls back from preferred width to content width, then to the screen width left
	    // after style width and preferred x.
	    int tmpw=tmpcmp.getPrefWidth();
	    // SIZE_AUTO is treated as "no preferred width".
	    if(tmpw==Attribute.SIZE_AUTO)
	    	tmpw=tmpcmp.getContentWidth();
	    if(tmpw<=0)
	    	tmpw=tmpcmp.getScreen().getWidth()-tmpcmp.getStyleWidth()-tmpcmp.getPrefX();//w的值是屏幕剩余的宽度
	    int maxWidth=tmpw;
	    size=tmpcmp.countComponents();//现在的组件数  
	    
	    for(int pointer=0;pointer<size;++pointer)//这个遍历是为了用文本组件中最大的字号作为行高
	    {
	    	Component currentComponent;//定义Component类型的变量currentComponent
	    	currentComponent=tmpcmp.getComponent(pointer);//通过pointer取组件，赋值给当前组件
	    	if(currentComponent instanceof CWebTextDisplay)//如果当前组件是CWebTextDisplay类的实例
	    	{
	    		CWebTextDisplay currentTextComponent;
	    		currentTextComponent=(CWebTextDisplay)currentComponent;
	    		if(currentTextComponent.getStyle().font_size>lineHeight)
		    		lineHeight=currentTextComponent.getStyle().font_size;
	    	}
	   	}
	    for(int pointer=0;pointer<size;++pointer)
		{
	    	int w,h,linecount,startline;//定义Startline、h、w、linecount
			Component currentComponent;//定义Component类型的变量currentComponent
			currentComponent=tmpcmp.getComponent(pointer);//通过pointer取组件，赋值给当前组件
			// Images never move ypointer, so each image is fitted from the current text row
			// downward.
			if(currentComponent instanceof CWebImageDisplay)
		    {
		    	currentComponent.validate();//验证当前组件
		    	// Width falls back from preferred width to content-plus-style width to minimum
		    	// width, and height follows the same chain; setLayoutWidth and setLayoutHeight run
		    	// for every image.
		    	if((w = currentComponent.getPrefLayoutWidth())==Attribute.SIZE_AUTO)//获取当前组件的preferred layout(width),w为图片宽度
		    		if((w = currentComponent.getContentWidthAndStyle())<=0)//未指定宽度时取内容宽度加样式宽度
		    			w = currentComponent.getMinWidth();//这里应该是最小的长度
		    		currentComponent.setLayoutWidth(w);
		    	
		    		if((h = currentComponent.getPrefLayoutHeight())==Attribute.SIZE_AUTO)//获取当前组件的preferred layout(height),h为图片高度
		    			if((h = currentComponent.getContentHeightAndStyle())<=0)//未指定高度时取内容高度加样式高度
		    				h = currentComponent.getMinHeight();
		    		currentComponent.setLayoutHeight(h);
		    	
		    		// Rows are rounded up: h=50 with lineHeight 24 gives 50/24=2, and 48<50, so 3
		    		// rows.
		    		linecount=h/lineHeight;
		    		startline=-1;
		    		if(linecount*lineHeight<h)//不足一行的部分也占一行
		    			linecount++;
		    		int[] period=null;//period是[起点,终点]数组
		    		int newLineCount = 0;
		    		boolean result=false;
		    		int startx=0;//startx为0
	    			
		    		// Stops at the end of the existing rows, or once linecount rows from startline
		    		// have been checked.
		    		for(newLineCount = ypointer; 
		    			newLineCount<lines.size()&&(linecount==-1||startline==-1||newLineCount-startline < linecount); 
		    			newLineCount++)
		    		{
		    			LineInfo linetmp=(LineInfo)lines.elementAt(newLineCount);
		    			// The first row with room fixes startline and startx; each later row must
		    			// leave that same span free.
		    			if(period ==null && (period=linetmp.hasRoom(startx,w))!=null)
		    			{
		    				if(startline==-1)
		    				{
		    					startline=newLineCount;
		    					startx=period[0];
		    				}
		    				result=true;	
		    			}
		    			else if(period!=null)
		    			{
		    				if(!linetmp.isSpare(period[0],period[0]+w)) //后续行放不下时，从右侧重新查找
		    				{
		    					// A later line is blocked, so the search restarts from ypointer
		    					// (the loop's increment brings it there), to the right of the span
		    					// that failed.
		    					newLineCount=ypointer-1;
		    					startline=-1;
		    					startx=period[0]+w;
		    					period = null;
		    					result=false;
		    				}
		    			}
		    			else//没有空位，重新开始查找
		    			{
		    				startline=-1;
		    				period = null;
		    				result=false;
		    			}
		    		}
	    		// When no run of existing rows fits, the image goes at x 0 below all rows, and new
	    		// rows are added with its span already taken.
	    		if(!result)
	    		{
	    			currentComponent.setLayoutX(0);
	    			currentComponent.setLayoutY(lineHeight*lines.size());//当前点图片的y坐标
	    			for(int j=0;j<linecount;++j)//就是linecount次 
	    			{
	    				LineInfo linetmp=new LineInfo(maxWidth);//实例化
	    				linetmp.take(0,w);
	    				lines.addElement(linetmp);
	    			}
	    			if(w>width)
	    				width=w;
	    		}
	    		else
	    		{
	    			currentComponent.setLayoutX(startx);
	    			currentComponent.setLayoutY(lineHeight*startline);
	    			// A fit that ran past the last row adds the missing rows before taking the
	    			// span.
	    			for(int j=startline;j<startline+linecount;++j)
	    			{
	    				if(j>=lines.size())
	    				{
	    					LineInfo linetmp=new LineInfo(maxWidth);
	    					lines.addElement(linetmp);
	    				}
	    				LineInfo linetmp=(LineInfo)lines.elementAt(j);
	    				linetmp.take(startx,w);
	    			}
	    			if(startx+w>width)
	    				width=startx+w;
	    		}
	    	}
	    	else if(currentComponent instanceof CWebTextDisplay)
	    	{
	    		CWebTextDisplay currentText=(CWebTextDisplay)currentComponent;
	    		currentText.refresh();
	    		currentText.setLayoutX(0);
	    		currentText.setLayoutY(lineHeight*ypointer);
	    		currentText.setLayoutWidth(maxWidth);
	    		int startypointer=ypointer;
	    		int index=0;
	    		// Runs while isEnd(index) reports true, where index counts the characters placed
	    		// so far.
	    		while(currentText.isEnd(index))
	    		{
	    			LineInfo linetmp;
	    			if(ypointer>=lines.size())
	    			{
	    				linetmp=new LineInfo(maxWidth);
	    				lines.addElement(linetmp);
	    			}
	    			else
	    			{
	    				linetmp=(LineInfo)lines.elementAt(ypointer);
	    			}
	    			// Fills the current row's free spans from the left; each getStringByWidth call
	    			// returns the piece that fits the span's width.
	    			while(linetmp.hasMoreBlocks()&&currentText.isEnd(index))
	    			{
	    				int[] period=linetmp.getFirstBlock();
	    				int tmpx=period[1]-period[0];//两数相减
	    				String tmp=currentText.getStringByWidth(tmpx,index);
	    				if(tmp==null)
	    				{
	    					// When nothing fits the first block, placement continues on the next
	    					// line; only a character wider than a whole line is skipped.
	    					if(tmpx>=maxWidth)
	    						index++;
	    					break;
	    				}
	    				index+=tmp.length();
	    				
	    				// addTextBlock returns the width the piece actually used, so only that
	    				// much is taken and the rest of the span stays free for the next piece.
	    				int tmplen=currentText.addTextBlock(tmp,period[0],(ypointer-startypointer)*lineHeight);
	    				
	    				linetmp.take(period[0],tmplen);
    					// The width grows to the span's full end, not just to the end of the text.
    					if(width<period[0]+tmpx)
    						width=period[0]+tmpx;
	    			}
	    			++ypointer;
	    		}
	    		// Height counts every row the text passed through, including a row where nothing
	    		// fit.
	    		int tmpH=(ypointer-startypointer)*lineHeight;
	    		currentText.setLayoutHeight(tmpH);
	    		// Steps back one so the next component starts on the last text line rather than
	    		// below it; text that placed nothing leaves ypointer where it was.
	    		if(ypointer>startypointer)
	    			--ypointer;
	    	}
	    	// Keeps the lowest bottom edge over all children for the container's height.
	    	int tmpHeight=currentComponent.getLayoutY()+currentComponent.getLayoutHeight();
	    	if(tmpHeight>height)
	    		height=tmpHeight;
	    }
	    // Style width and height are added on top of the content's extent.
	    tmpcmp.setLayoutWidth(tmpcmp.getStyleWidth()+width);
	    tmpcmp.setLayoutHeight(tmpcmp.getStyleHeight()+height);
	}


}
