/*
 * Holds the query values for a timetable request in a Properties map and turns them into a query
 * string. getParamsString fills defaults into that map and checks that origin, destination, both
 * hours and the date are present and non-empty. It then either throws with the collected error
 * text or returns the string. The inner builder keeps the map, the error text and a correctness
 * flag between setParams and getString, so getString only has a meaningful result after setParams.
 */
package com.zalvetix.renfeApi.params;

import java.util.Properties;

public class RequestParams
{
	public static final String SEPARATOR  	   	= "&";
	public static final String EQUALS 		   	= "=";
	public static final String HORA_ORIGEN 	   	= "ho";
	public static final String HORA_DESTINO    	= "hd";
	public static final String ORIGEN 		   	= "o";
	public static final String DESTINO 		   	= "d";
	public static final String FECHA 		   	= "df";
	public static final String NUCLEO 		   	= "nucleo";
	public static final String CP 			   	= "cp";
	public static final String I 			   	= "i";
	public static final String F1		       	= "f1";
	public static final String TXTINFO	   	 	= "TXTInfo";
	public static final String DEFAULT_NUCLEO 	= "60";
	public static final String DEFAULT_I 		= "s";
	public static final String DEFAULT_CP 	    = "NO";
	
	
	private Properties properties;
	private ParamsStringBuilder builder;
	
	/**
	 * The given Properties is kept, not copied, so defaults filled in later are written into the
	 * caller's map.
	 */
	public RequestParams(Properties properties)
	{
		this.properties = properties;
		builder = new ParamsStringBuilder();
	}
	
	public RequestParams()
	{
		properties = new Properties();
		builder = new ParamsStringBuilder();
	}
	
	public RequestParams put(String key, String content)
	{
		properties.put(key, content);
		return this;
	}
	
	public String getParamsString() throws ParamNotFoundException
	{
		builder.setParams(properties);
		
		String paramsStatus = builder.getErrors();
		
		// The success text from getErrors begins with "_-" and none of the error messages do, so
		// its absence means at least one check failed.
		if(paramsStatus.indexOf("_-") == -1)
			throw new ParamNotFoundException(builder.getErrors());
		
		return builder.getString();
		
	}
	
	
	public class ParamNotFoundException extends Throwable
	{
		private static final long serialVersionUID = 8909606105985389539L;
		
		private String cause;
		
		public ParamNotFoundException()
		{
			super();
			
			cause = "Same params are missing.";
		}
	
		public ParamNotFoundException(String cause)
		{
			this.cause = cause;
		}
		
		@Override
		public String toString()
		{
			return getClass().getSimpleName() + ": " + cause; 
		}
		
		@Override
		public String getMessage()
		{
			return cause;
		}
	}
	
	
	public class ParamsStringBuilder
	{
		private Properties p;
		private String errors;
		private boolean isCorrect;
		
		
		/**
		 * Missing optional keys get defaults: nucleo "60", cp "NO", i "s", and empty values for f1
		 * and TXTInfo. Values already present are kept, even empty ones. Validation then runs at
		 * once.
		 */
		public ParamsStringBuilder setParams(Properties properties)
		{
			this.p = properties;
			
			boolean hasNucleo = p.containsKey(NUCLEO),
					hasI 	  = p.containsKey(I),
					hasCP 	  = p.containsKey(CP),
					hasF1	  = p.containsKey(F1),
					hasTXTInfo= p.containsKey(TXTINFO);
			
			if(!hasNucleo)
				p.setProperty(NUCLEO, DEFAULT_NUCLEO);
			
			if(!hasCP)
				p.setProperty(CP, DEFAULT_CP);
			
			if(!hasI)
				p.setProperty(I, DEFAULT_I);
			
			if(!hasF1)
				p.setProperty(F1, "");
			
			if(!hasTXTInfo)
				p.setProperty(TXTINFO, "");
			
			this.areCorrectProperties();
			
			return this;
		}
		
		public ParamsStringBuilder areCorrectProperties()
		{
			// Resets the flag and messages so each run reports only the current map; every failed
			// check appends its own message line.
			isCorrect = true;
			errors	  = "";
			
			if(p == null)
			{
				errors += "PARAMS ARE NULL";
				isCorrect = false;
			}
			
			
			if(!p.containsKey(ORIGEN))
			{
				errors += "PROPIEDAD ORIGEN NO ESTABLECIDA \n";
				isCorrect = false;
			}
			else
				if(p.get(ORIGEN).toString().isEmpty())
				{
					errors += "PROPIEDAD ORIGEN VACIA \n";
					isCorrect = false;
				}
			

			if(!p.containsKey(DESTINO))
			{
				errors += "PROPIEDAD DESTINO NO ESTABLECIDA \n";
				isCorrect = false;
			}
			else
				if(p.get(DESTINO).toString().isEmpty())
				{
					errors += "PROPIEDAD DESTINO VACIA \n";
					isCorrect = false;
				}

			
			if(!p.containsKey(HORA_DESTINO))
			{
				errors += "PROPIEDAD HORA DESTINO NO ESTABLECIDA \n";
				isCorrect = false;
			}
			else
				if(p.get(HORA_DESTINO).toString().isEmpty())
				{
					errors += "PROPIEDAD HORA DESTINO VACIA \n";
					isCorrect = false;
				}
			

			if(!p.containsKey(HORA_ORIGEN))
			{
				errors += "PROPIEDAD HORA ORIGEN NO ESTABLECIDA \n";
				isCorrect = false;
			}
			else
				if(p.get(HORA_ORIGEN).toString().isEmpty())
				{
					errors += "PROPIEDAD HORA ORIGEN VACIA \n";
					isCorrect = false;
				}


			if(!p.containsKey(FECHA))
			{
				errors += "PROPIEDAD HORA FECHA NO ESTABLECIDA \n";
				isCorrect = false;
			}
			else
				if(p.get(FECHA).toString().isEmpty())
				{
					errors += "PROPIEDAD HORA FECHA VACIA \n";
					isCorrect = false;
				}
			
			return this;
		}
		
		public String getErrors()
		{
			// The "_-" prefix is the marker getParamsString tests for.
			return isCorrect ? "_-Parametros correctos" : errors;
		}
		
		
		public String getErrorsHTML()
		{
			String str = getErrors();
			String out = "<html>" + str + "</html>"; 
			// Turns each message line break into a br tag for display.
			out = out.replace("\n", "<br/>");
			return out;
		}
		
		
		@Override
		public String toString()
		{
			return getErrors();
		}

		
		public String getString()
		{
			// When a check failed, this returns the error text instead of a query string.
			if(!isCorrect)
				return errors;
			
			// Keys are emitted in a fixed order. With an empty f1 the string starts "?&f1=&df=",
			// and with the defaults the middle reads "&i=s&cp=NO&nucleo=60". Values are appended
			// as stored, with no URL encoding.
			String out = "?";
			out += SEPARATOR + formatParam(F1, p.get(F1));
			out += SEPARATOR + formatParam(FECHA, p.get(FECHA));
			out += SEPARATOR + formatParam(TXTINFO, p.get(TXTINFO));
			out += SEPARATOR + formatParam(HORA_DESTINO, p.get(HORA_DESTINO));
			out += SEPARATOR + formatParam(DESTINO, p.get(DESTINO));
			out += SEPARATOR + formatParam(I, p.get(I));
			out += SEPARATOR + formatParam(CP, p.get(CP));
			out += SEPARATOR + formatParam(RequestParams.NUCLEO, p.get(RequestParams.NUCLEO));
			out += SEPARATOR + formatParam(ORIGEN, p.get(ORIGEN));
			out += SEPARATOR + formatParam(HORA_ORIGEN, p.get(HORA_ORIGEN));
				
			
			return out;
		}
	}
	
	
	/**
	 * value.toString() needs a non-null value; getString only calls this after setParams has
	 * filled the defaults and validation has confirmed the required keys.
	 */
	private static String formatParam(String name, Object value)
	{
		return name + EQUALS + value.toString();
	}
}
