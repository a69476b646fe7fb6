/*
 * Copies the database bundled as the raw resource joindoorshare into the app's database file when
 * that file does not exist yet. init finds the target through Context.getDatabasePath, while
 * initNewDB writes to a fixed path. Both methods are static synchronized on the class, so they
 * never copy at the same time.
 */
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
	
	public static synchronized void init(Context context) {
		String outFileName = context.getDatabasePath(DATABASE_FILENAME).getPath();
		
		File dbFile= new File(outFileName);  
	    // A failed copy removes its partial file, since later calls check only that the file
	    // exists.
	    if(!dbFile.exists()){
	    	File dir = dbFile.getParentFile();  
		    // mkdir creates only the last directory level, and its result is not checked; a
		    // missing parent directory makes the FileOutputStream below fail.
		    if(!dir.exists())  
		        dir.mkdir(); 
		    InputStream in=null;  
		    OutputStream out=null;  
		    try{
		    	in= context.getResources().openRawResource(R.raw.joindoorshare);  
		        out=new FileOutputStream(outFileName);  
		        byte buffer[]=new byte[2048];  
		        int length;  
		        // The copy runs in 2048-byte chunks and stops when read returns -1 at the end of
		        // the stream.
		        while ((length=in.read(buffer))>0){  
		            out.write(buffer, 0, length);  
		        }  
		    }catch(Exception ex){  
		        ex.printStackTrace();  
		        dbFile.delete();
		    }finally{
		    	if(out!=null){
		    	  try {
					out.flush();
					out.close();
				} catch (IOException e) {
					//继续运行
				}
		    	}  
		        if(in!=null){
			      try {
					in.close();
				} catch (IOException e) {
					//继续运行
				}
		        } 
		    } 
	    }
	}
	
	
    public static synchronized void initNewDB(Context context) {
		
		// This path is fixed and does not come from the Context.
		String outFileName = DATABASE_PATH + DATABASE_FILENAME; 
		
		File dbFile= new File(outFileName);  
	    if(!dbFile.exists()){ 
	    
	    	File dir = new File(DATABASE_PATH);  
		    if(!dir.exists())  
		        dir.mkdir();
		    OutputStream out=null;
		    // The resource is opened outside the try, so a missing resource throws straight to the
		    // caller before any file is created.
		    InputStream in=context.getResources().openRawResource(R.raw.joindoorshare);  
	
		    try{
		        out=new FileOutputStream(outFileName);  
		        byte buffer[]=new byte[2048];  
		        int length;  
		        while ((length=in.read(buffer))>0){  
		            out.write(buffer, 0, length);  
		        }  
		    } catch (FileNotFoundException ex)
	        {
		        ex.printStackTrace();  
	        }  
	        catch (IOException ex1)
	        {
	        	ex1.printStackTrace();  
	        	// Removing the partial file lets the next call retry the copy, since a call checks
	        	// only that the file exists.
	        	dbFile.delete();
	        } 
	        finally
	        {
	        	if(out!=null){
			    	  try {
						out.flush();
						out.close();
					} catch (IOException e) {
						//继续运行
					}
			    	}  
			        if(in!=null){
				      try {
						in.close();
					} catch (IOException e) {
						//继续运行
					}
			        } 
	        }
	    }
	  
	}
}
