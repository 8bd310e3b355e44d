package com.brivarel.engine.render.core;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.brivarel.engine.render.control.CWebPageDisplay;
import com.brivarel.util.L;

//线程类
public class MScreenThread extends Thread
{
    /**
     * Guards mIsThreadRunning only in setRunning and isRunning; run, exit and handleOOBE read and
     * write the flag without taking this lock, so the flags are volatile.
     */
    private final Object lock = new Object();
    private volatile boolean mIsThreadRunning=false;//定义了一个boolean类型的变量mIsThreadRunning，并初始化为false
    private volatile boolean mReadyToExit=true;//定义了一个boolean类型的变量mReadyToExit，并初始化为true

	public void setRunning(boolean isRunning) 
	{
        synchronized (lock) //互斥访问运行标志
        {
            mIsThreadRunning = isRunning;
        }
	}
	public boolean isRunning()
	{
		
        synchronized (lock)
        {
        	boolean running;
        	running=mIsThreadRunning;
        	
        	return running;
        }
	}


	/**
	 * Clears the run flag, then repaints the current screen every 50 ms until run sets
	 * mReadyToExit. It returns at once if there is no current screen, without waiting.
	 */
	public void exit()
	{
	   mIsThreadRunning = false;
	   while(true)
	   {
		MScreen curScreen=(MScreen)ScreenManager.getCurrent();
        if(curScreen == null)
		{
		    return;
		}
		curScreen.repaint();
		if(mReadyToExit)
		{
		    break;
		}
		try
		{
		    sleep(50L);
		}
		catch(InterruptedException e){}
	   }   
    }

	public MScreenThread()
	{
		// The render thread runs at the highest priority so painting keeps pace with input.
		this.setPriority(Thread.MAX_PRIORITY);
		
	}
	public void run() 
	{
		Canvas canvas=null;
		SurfaceHolder holder=null;//定义SurfaceHolder的对象holder，并将值赋为null			
        Rect paintRect=new Rect();//定义rect对象paintRect
        Component dirtyCmp;//定义component对象dirtyCmp
		
        // The startup pass runs before the main loop, so mReadyToExit stays true while it runs and
        // exit does not wait on it. It paints the start screen only; a page that replaced it
        // before this thread started goes straight to the main loop.
        if(ScreenManager.getInstance().getOobeState()
                && !(((MScreen)ScreenManager.getCurrent()).getRootComponent() instanceof CWebPageDisplay))
        {
        	handleOOBE();
			ScreenManager.getInstance().isOobeState();
        }
        // From here exit blocks until the loop below ends and sets this back to true.
        mReadyToExit=false;
        main_loop:while(true)
        {
			if(!mIsThreadRunning)
			{
			break;
			}
			if(ScreenManager.getCurrent() instanceof MScreen)//如果当前界面是MScreen的实例
			{
				MScreen curScreen=(MScreen)ScreenManager.getCurrent();//将其转换成MScreen变量
			
				if(curScreen==null )
				{
					try
					{
						sleep(1000L);
						
					}catch(InterruptedException e)
					{
						
					}
					
					continue main_loop;
				}
				
				// The run flag is checked again after this call, so a stop requested meanwhile
				// does not lead to one more paint.
				dirtyCmp = curScreen.getDirtyComponent(true);
				if (L.DEBUG)
					L.d("MSCreenThread", "new dirtyCmp: " + dirtyCmp);
				if(!mIsThreadRunning)
				{
					break main_loop;
				}
				// A component that belongs to another screen is stale after a screen switch, so it
				// is not painted.
				if(dirtyCmp == null || dirtyCmp.getScreen() != curScreen)//未绘制完成、出现问题情况
				{
					continue main_loop;//则重新循环
				}
				// After a relayout any region may have moved, so the whole root is repainted
				// instead of the dirty component.
				if(curScreen.isInvalidLayout())//重新对layout布局进行重画
				{
					if (L.DEBUG)
						L.d("MSCreenThread", "invalidate");
					curScreen.validateLayout();//重新布局
					curScreen.findRealVisibleComponents();//重新找现在实际可见的container
					dirtyCmp = curScreen.getRootComponent();//重新得到根component
				}
				if(!dirtyCmp.isRealVisible())//不可见则跳过
				{
					continue main_loop;
				}
				// Painting starts from the nearest ancestor that fills its background, so the
				// locked area is fully covered without painting each layer beneath.
				dirtyCmp = findComponentWithSolidBackground(dirtyCmp);//重定义脏component
				
				if (L.DEBUG)
					L.d("MSCreenThread", "updated dirtyCmp: " + dirtyCmp);
				
				Rect dirtyRect = dirtyCmp.getVisibleClip();
				paintRect.set(dirtyRect);
				try
				{
					  holder =	curScreen.getHolder();
					  // lockCanvas may enlarge paintRect, which is why a copy is passed and
					  // compared with dirtyRect below.
					  canvas = holder.lockCanvas(paintRect);
					  
					  if(canvas==null)
					  {
							if (L.DEBUG)
								L.d("MSCreenThread", "canvas isn't ready");
								// A null canvas (no surface) ends the thread; mReadyToExit is set below, so
								// exit does not wait for it.
								break main_loop;
					  }
				
					//锁定区域被扩大时，改为重画整个根component
					if(!paintRect.equals(dirtyRect))
					{
						dirtyCmp = curScreen.getRootComponent();
						if(dirtyCmp == null)
							continue main_loop;
						if(dirtyCmp.getScreen() != curScreen)
							continue main_loop;
						dirtyRect = dirtyCmp.getVisibleClip();
				
					}
			
					if (L.DEBUG)
						L.d("MSCreenThread", "Dirty Rect = ( " + dirtyRect.toString() +
								" ), Dirty Component = " + dirtyCmp);
					
					synchronized (holder)
					{
						
						canvas.save();
						if(canvas.clipRect(dirtyRect))
						{
							Rect transRect = dirtyCmp.getPaintPosition();

							// Shifts the origin so the component paints in its own coordinates.
							canvas.translate(transRect.left, transRect.top);
							dirtyCmp.paint(canvas);
						}
						canvas.restore();

					}
					
					}catch(Exception e)
					{
   							if (L.DEBUG)
								L.d("MSCreenThread", "run isn't ready");
					}
					finally 
					{
						// The canvas is only posted if it was locked, and it is posted even when
						// painting threw.
						if (canvas != null)
						{
		                     holder.unlockCanvasAndPost(canvas);
		                 }
							
		             }
		
				
			
			}

		}  
             
		
		// Lets a waiting exit() return.
		mReadyToExit=true;
       
       
	}
	
	/**
     * Find a component with background filled to acceleration render-speed.
     *
     * @param cmp Node
     * @return Found component with background filled
     */
	private Component findComponentWithSolidBackground(Component cmp)
    {
        if(cmp.isBackgroundFilled())
        {
        	return cmp;//得到自身的Component
        }
        Component parent = cmp.getParent();
        if(parent == null)
        {
        	return cmp;
        }       	
        else
        {
        	 /*
             * Recursion!入参为父component
             */
        	return findComponentWithSolidBackground(parent);	 
        }
        
        
        
    }
	/**
	 * Repaints the starting root every 100 ms until the screen's root changes or running stops.
	 * The empty paintRect is passed to lockCanvas unchanged.
	 */
	private void handleOOBE()
	{
		Canvas canvas=null;
		SurfaceHolder holder=null;
		Rect paintRect=new Rect();
		MScreen curScreen = (MScreen)ScreenManager.getCurrent();
		
		Component lastRootComponent=curScreen.getRootComponent();
		Component curRootComponent=lastRootComponent;
		oobe_loop:while((mIsThreadRunning)&&curRootComponent==lastRootComponent)
		{
			curRootComponent=curScreen.getRootComponent();
			if(curRootComponent==null)
			{
				continue oobe_loop;
			}
			if(mIsThreadRunning&&curRootComponent.getScreen()!=null)
			{
				try
				{
				  try
				  {
					  sleep(100L);
				  }catch(InterruptedException e)
				  {
					  
				  }
				  
				  holder=curScreen.getHolder();
				  canvas=holder.lockCanvas(paintRect);
				  if(canvas==null)
				  {
					  if (L.DEBUG)
							L.d("MSCreenThread", "canvas isn't ready");
					  continue oobe_loop;
				  }
					synchronized(holder)
					{
						canvas.save();//save() 保存的是一种状态 
						lastRootComponent.paint(canvas);
						canvas.restore();
					}
				  
				}catch(Exception e)
				{
					if (L.DEBUG)
					  L.d("MSCreenThread", "oobe isn't ready");
				}
				finally 
				{
		              if (canvas != null)
		              {
		                 holder.unlockCanvasAndPost(canvas);
						 
		              }
						
		         }
				
			}
			else
			{
				// Leaving through this branch marks the thread as ready to exit before the main
				// loop starts.
				mReadyToExit=true;
				break;
			}
			
		}
		
	}
}
