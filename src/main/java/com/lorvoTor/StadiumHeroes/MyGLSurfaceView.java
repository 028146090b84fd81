/*
 * Wraps the game renderer in a GL surface. The constructor builds the renderer with the screen
 * size, language code and diagonal, attaches it and hands it a back reference and the asset
 * manager. Pause and resume set the paused flag and call the renderer's matching method; touches
 * go to the native engine with y measured from the bottom edge.
 */
package com.lorvoTor.StadiumHeroes;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

class MyGLSurfaceView extends GLSurfaceView
{
	MyRenderer mRenderer =null;
	protected Surface	lastSurface = null;
	public boolean wndCreate=false;
	private int width,height;
	//language code value: 1 = chinese   2 = russian  4 = german  6=korean 7=japanese  8=italian  9 = french 13=spanish  else english 31 = chinese traditional
	private int language=0;	
	private float fDeviceInch=5.0f;
	private boolean paused=false;
	
	/**
	 * setRenderer is called once here, before the view is attached; assetMgr is filled in only if
	 * the renderer did not set one itself.
	 */
	public MyGLSurfaceView(Context context,int destwidth,int destheight,int mylanguage,float myDeviceInch) 
	{
		super(context);
		width=destwidth;
		height=destheight;
		language=mylanguage;

		fDeviceInch=myDeviceInch; 	
		mRenderer = new MyRenderer(width,height,context,language,fDeviceInch);
		if(mRenderer!=null)
		{
			setRenderer(mRenderer);		
		}
		mRenderer.glsurface=this;
		
		if(mRenderer.assetMgr==null)
		{
			mRenderer.assetMgr=getResources().getAssets();
		}
	}

	


    /**
     * Called by the activity's worker thread, not the GL thread, after its one-second wait.
     */
    public void myinit()
    {
    	if(mRenderer!=null)
    		mRenderer.allAssetOk();
    }

    
    @Override
      public void onPause()         
{          
    	paused=true;
    	if(mRenderer!=null)
    		mRenderer.onPause();
}        
@Override    
public void onResume()         
{          
	paused=false;
    	if(mRenderer!=null)
    		mRenderer.onResume();
}

    /**
     * Pointers go to the engine under their ids. Down, up, move and cancel report every pointer;
     * pointer-down and pointer-up report only the pointer that changed.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Masking removes the pointer-index bits so the action can be compared with the plain
    	// constants.
    	int action=(event.getAction()& MotionEvent.ACTION_MASK);
    	int pointcount=event.getPointerCount();
    	
    	for (int i=0;i<pointcount;i++)
    	{
    		int id=event.getPointerId(i);
        	if(action==MotionEvent.ACTION_MOVE)
        	{
    	    	int x = (int) event.getX(i);
    	    	// y is flipped against the view height: with height 1920, a touch 100 pixels from
    	    	// the top is sent as 1820.
    	    	int y = (int) (height - event.getY(i));
        		OgreActivityJNI.nativeOnMove(id, x, y);
        	}  
        	if(action==MotionEvent.ACTION_DOWN)
        	{
    	    	int x = (int) event.getX(i);
    	    	int y = (int) (height - event.getY(i));
        		OgreActivityJNI.nativeOnDown(id, x, y);
        	}  
        	if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL)
        	{
    	    	int x = (int) event.getX(i);
    	    	int y = (int) (height - event.getY(i));
        		OgreActivityJNI.nativeOnUp(id, x, y);
        	}  
        	// Only the pointer at getActionIndex is reported, so fingers already down are not sent
        	// again.
        	if(action==MotionEvent.ACTION_POINTER_DOWN && i==event.getActionIndex())
        	{
    	    	int x = (int) event.getX(i);
    	    	int y = (int) (height - event.getY(i));
        		OgreActivityJNI.nativeOnDown(id, x, y);
        	}  
        	if(action==MotionEvent.ACTION_POINTER_UP && i==event.getActionIndex())
        	{
    	    	int x = (int) event.getX(i);
    	    	int y = (int) (height - event.getY(i));
        		OgreActivityJNI.nativeOnUp(id, x, y);
        	}  
    	}
        
    	
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

}
