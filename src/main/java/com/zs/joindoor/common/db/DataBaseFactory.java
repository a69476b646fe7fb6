package com.zs.joindoor.common.db;

import android.content.Context;

import com.zs.joindoor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseFactory {	
	private static final String DATABASE_PATH = "/data/data/com.zs.joindoor/databases/";
	private static final String DATABASE_FILENAME = "joindoorshare.db";
	
	/**
	 * Copies the bundled database only when the file is absent; an existing file is never
	 * overwritten.
	 */
	public static synchronized void init(Context context) {
		String outFileName = context.getDatabasePath(DATABASE_FILENAME).getPath();
		
		File dbf= new File(outFileName);  
	    // A failed copy removes its partial file, since later calls check only that the file
	    // exists.
	    if(!dbf.exists()){
	    	File f = dbf.getParentFile();  
		    // mkdir creates only the last directory level.
		    if(!f.exists())  
		        f.mkdir(); 
		    InputStream e=null;  
		    OutputStream o=null;  
		    try{
		    	e= context.getResources().openRawResource(R.raw.joindoorshare);  
		        o=new FileOutputStream(outFileName);  
		        byte ee[]=new byte[2048];  
		        int l;  
		        // read returns -1 at end of stream, which stops the loop.
		        while ((l=e.read(ee))>0){  
		            o.write(ee, 0, l);  
		        }  
		    }catch(Exception ex){  
		        ex.printStackTrace();  
		        dbf.delete();
		    }finally{
		    	if(o!=null){
		    	  try {
					o.flush();
					o.close();
				} catch (IOException ee) {
					//继续运行
				}
		    	}  
		        if(e!=null){
			      try {
					e.close();
				} catch (IOException ee) {
					//继续运行
				}
		        } 
		    } 
	    }
	}
	
	
    public static synchronized void initNewDB(Context context) {
		
		String outFileName = DATABASE_PATH + DATABASE_FILENAME; 
		
		File dbf= new File(outFileName);  
	    if(!dbf.exists()){ 
	    
	    	File f = new File(DATABASE_PATH);  
		    if(!f.exists())  
		        f.mkdir();
		    OutputStream o=null;
		    // This is opened outside the try, so a missing resource throws to the caller.
		    InputStream e=context.getResources().openRawResource(R.raw.joindoorshare);  
	
		    try{
		        o=new FileOutputStream(outFileName);  
		        byte ee[]=new byte[2048];  
		        int l;  
		        while ((l=e.read(ee))>0){  
		            o.write(ee, 0, l);  
		        }  
		    } catch (FileNotFoundException ex)
	        {
		        ex.printStackTrace();  
	        }  
	        catch (IOException ex1)
	        {
	        	ex1.printStackTrace();  
	        	dbf.delete();
	        } 
	        finally
	        {
	        	if(o!=null){
			    	  try {
						o.flush();
						o.close();
					} catch (IOException ee) {
						//继续运行
					}
			    	}  
			        if(e!=null){
				      try {
						e.close();
					} catch (IOException ee) {
						//继续运行
					}
			        } 
	        }
	    }
	  
	}
}
