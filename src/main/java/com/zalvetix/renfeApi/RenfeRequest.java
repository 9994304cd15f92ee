/*
 * Builds a GET URL for a timetable page, opens an HTTP connection to it and copies the response
 * body line by line into a caller's sink. Calls must come in the order build, setParams, buildURL,
 * then one connect overload. Each step reads the field the one before it set: url, then
 * requestURL, then conn and reader. formatDate converts a day-month-year string into the
 * year-month-day value a request takes.
 */
package com.zalvetix.renfeApi;

import com.zalvetix.renfeApi.params.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RenfeRequest
{
	public static final String URL_BASE = "http://horarios.renfe.com";
	
	private static final String DIR  = "cer";
	private static final String FILE = "hjcer310.jsp";
	
	
	/**
	 * setParams appends to this value, so a second call adds a second query string after the
	 * first.
	 */
	private String url;
	private URL requestURL = null;
	private HttpURLConnection conn;
	private BufferedReader reader;
	
	private RenfeRequest()
	{
		url = URL_BASE + "/" + DIR + "/" + FILE;
	}
	
	public static RenfeRequest build()
	{
		return new RenfeRequest();
	}
	
	public RenfeRequest setParams(RequestParams params) throws RequestParams.ParamNotFoundException
	{
		this.url += params.getParamsString(); //here the exception is thrown
		
		return this;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public RenfeRequest buildURL() throws MalformedURLException
	{
		this.requestURL = new URL(url);
		
		return this;
	}
	
	public RenfeRequest connect() throws IOException
	{
		// requestURL must already be set by buildURL. No charset is passed to InputStreamReader,
		// so the platform default decodes the body.
		this.conn = (HttpURLConnection)requestURL.openConnection();
		
		reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		
		return this;
	}
	
	public RenfeRequest connect(Writer out) throws IOException
	{
		// Re-adds the "\n" that readLine strips from each line, then closes both the sink and the
		// reader once the body is exhausted.
		connect();
		
		String linea = null;
		
		while((linea = reader.readLine()) != null)
			out.write(new String(linea.getBytes("UTF-8"),"UTF-8") + "\n");
		
		out.close();
		reader.close();
		
		return this;
	}
	
	public RenfeRequest connect(ByteArrayOutputStream out) throws IOException
	{
		connect();
		
		String linea = null;
		
		while((linea = reader.readLine()) != null)
			 out.write((new String(linea.getBytes("UTF-8"),"UTF-8") + "\n").getBytes());
		
		out.close();
		reader.close();
		
		return this;
	}
	
	public RenfeRequest connect(OutputStream out) throws IOException
	{
		connect();
		
		String linea = null;
		
		while((linea = reader.readLine()) != null)
		{
			out.write((linea + "\n").getBytes("UTF-8"));
		}
		
		out.close();
		reader.close();
		
		return this;
	}
	
	/**
	 * Extends Throwable directly, so it is checked and callers must catch or declare it;
	 * getMessage returns the msg field.
	 */
	public static class WrongDateFormatException extends Throwable
	{
		private static final long serialVersionUID = 2762550107709320061L;
		
		private String msg;
		
		public WrongDateFormatException()
		{
			super();
			
			msg = "Formato de fecha erroneo";
		}
		
		public WrongDateFormatException(String msg)
		{
			this.msg = msg;
		}
		
		@Override
		public String getMessage()
		{
			return msg;
		}
	}
	
	/**
	 * Either '-' or '/' may separate day, month and year, but not both. Fewer than three parts
	 * throws, parts past the third are ignored, and input with neither separator returns null. A
	 * day or month whose length is not two gets exactly one leading zero, so "7" becomes "07".
	 */
	public static String formatDate(String date) throws WrongDateFormatException
	{
		boolean hasDash, hasSlash;
		hasDash = date.indexOf('-') != -1;
		hasSlash = date.indexOf('/') != -1;
		
		if(hasDash && hasSlash)
			throw new WrongDateFormatException();
		else if(hasDash)
		{
			String[] data = date.split("-");		
			if(data.length < 3)
				throw new WrongDateFormatException();
			
			String year = data[2];
			String month = data[1];
			String day =  data[0];
			
			if(month.length() != 2)
				month = "0" + month;
			
			if(day.length() != 2)
				day = "0" + day;
			
			return year + month + day;
		}
		else if (hasSlash)
		{
			String[] data = date.split("/");
			if(data.length < 3)
				throw new WrongDateFormatException();
			
			String year = data[2];
			String month = data[1];
			String day =  data[0];
			
			if(month.length() != 2)
				month = "0" + month;
			
			if(day.length() != 2)
				day = "0" + day;
			
			return year + month + day;
		}
			
		
		return null;
	}
	
}
