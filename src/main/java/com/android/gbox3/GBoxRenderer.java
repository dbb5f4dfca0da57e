/*
 * Drives the native engine from the GLSurfaceView render thread. Surface creation and size changes
 * go to GBox3Lib, and each frame calls GBox3Lib.step and then sleeps to cap the frame rate near 30
 * per second.
 */
package com.android.gbox3;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GBoxRenderer implements GLSurfaceView.Renderer{					    

    
    private static long renderingElapsedTime = 0 ;
    /**
     * Target frame time in milliseconds: 16 * 2 + 1 = 33.
     */
    private static long sAnimationInterval = 16 * 2 + 1; // for 30FPS
    
    @Override				        
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
    	GBox3Lib.InitGL();
    }					    
   
    @Override					  
    public void onSurfaceChanged(GL10 gl, int width, int height){
    	GBox3Lib.SetGLSize(width, height);
    }					    
  
    @Override						  
    public void onDrawFrame(GL10 gl) {
    	
    	long animationlastTime = System.nanoTime();
    	// Throttles only when step reports a positive result. The step time in ms plus a 5 ms
    	// allowance is subtracted from 33: a 10 ms step gives 15 and a sleep of 18 ms, while a
    	// step of 28 ms or more sleeps nothing.
    	if (GBox3Lib.step(1) > 0) {
    		renderingElapsedTime = (System.nanoTime() - animationlastTime) / 1000000 + 5;
    		try {
    			if (renderingElapsedTime < sAnimationInterval)
    				Thread.sleep(sAnimationInterval - renderingElapsedTime);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}				         
    }					    
    					    
    }
