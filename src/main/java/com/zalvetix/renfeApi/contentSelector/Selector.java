/*
 * Reads an HTML page from a reader, parses it with Jsoup and pulls timetable values out of it.
 * dataString collects the text of every non-empty td cell, one per line, and getData drops the
 * first four of these. The column getters split the rest into rows of four by taking every fourth
 * entry from offsets 0 to 3. getTabla rebuilds rows from those columns, and getPetitionData reads
 * three values from the last three .titulo_negro elements. setDocument must run before any getter.
 */
package com.zalvetix.renfeApi.contentSelector;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Selector
{
	private Document doc;
	public static final int BLOCK_SIZE = 38;
	
	private Selector()	
	{}
	
	public static Selector build()
	{
		return new Selector();
	}
	
	/**
	 * Joins all non-empty lines with no separator before parsing. In verbose mode each line is
	 * echoed and the loop pauses 200 ms per line. The reader is closed here.
	 */
	public Selector setDocument(BufferedReader docIn, boolean verbose) throws IOException
	{
		String linea;
		String document = "";
		
		if(verbose)
			System.out.println("Abriendo Stream para lectura.\nLeyendo...");
		
		
		while(true)
		{
			if((linea = docIn.readLine()) != null)
			{
				if(verbose)
				{
					System.out.println(linea);		
					
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				
				
				if(!linea.isEmpty())
					document += linea;
			}
			
			else
				break;
		}
		
		if(verbose)
			System.out.println("Stream leido correctamente.\nCerrando Stream.");
			
		docIn.close();
		
		doc = Jsoup.parse(document);
		
		if(verbose)
			System.out.println("Documento parseado correctamente.");
		
		return this;
	}
	
	public Selector setDocument(BufferedReader docIn) throws IOException
	{
		return setDocument(docIn, false);
	}
	
	
	public String dataString() throws EmptyDocumentException
	{
		// doc stays null until setDocument has run.
		if(doc == null) throw new EmptyDocumentException();
		
		Elements el = doc.select("td");
		
		String data = "";
		
		for(int i = 0; i < el.size(); ++i)
			if(!el.get(i).text().isEmpty())
				data += el.get(i).text() + '\n';
		
		return data;
	}
	
	public class EmptyDocumentException extends Throwable
	{
		private static final long serialVersionUID = -2576159025116672620L;
		private String msg;
		
		public EmptyDocumentException()
		{
			msg = "Documento vacio";
		}
		
		public EmptyDocumentException(String msg)
		{
			this.msg = msg;
		}
		
		@Override
		public String getMessage()
		{
			return msg;
		}
	}

	
	
	public Selector data2File(File file) throws EmptyDocumentException, IOException
	{
		String data = dataString();
		
		FileWriter f = new FileWriter(file);
		f.write(data);
		f.close();
		
		return this;
	}
	
	public Selector data2File(String file) throws IOException, EmptyDocumentException
	{
		return data2File(new File(file));
	}
	
	
	public InputStream getInputStream() throws EmptyDocumentException
	{
		return new BufferedInputStream(new ByteArrayInputStream(dataString().getBytes()));
	}
	
	public String[] getData() throws EmptyDocumentException
	{
		String[] temp = dataString().split("\n");
		
		// Skips the first four cell texts; Math.min keeps the start in range when fewer than four
		// exist. An empty page splits into one empty string, which gives an empty array.
		String[] out = Arrays.copyOfRange(temp, Math.min(4, temp.length), temp.length);
		
		return out;
	}
	
	public String[] getLineas() throws EmptyDocumentException
	{
		String[] fullData = getData();
		// Integer division drops a trailing partial row: with 10 entries there are 2 rows, and
		// this loop reads indexes 0 and 4.
		String[] out = new String[fullData.length / 4];
		
		int j = 0;
		for(int i = 0; i < out.length; ++i)
		{
			out[i] = fullData[j];
			j+=4;
		}
		
		return out;
	}
	
	public String[] getHoraSalida() throws EmptyDocumentException
	{
		String[] fullData = getData();
		String[] out = new String[fullData.length / 4];
		
		int j = 1;
		for(int i = 0; i < out.length; ++i)
		{
			out[i] = fullData[j];
			j+=4;
		}
		
		return out;
	}
	
	public String[] getHoraLlegada() throws EmptyDocumentException
	{
		String[] fullData = getData();
		String[] out = new String[fullData.length / 4];
		
		int j = 2;
		for(int i = 0; i < out.length; ++i)
		{
			out[i] = fullData[j];
			j+=4;
		}
		
		return out;
	}
	
	public String[] getDuracion() throws EmptyDocumentException
	{
		String[] fullData = getData();
		String[] out = new String[fullData.length / 4];
		
		// With n = length/4 rows, offset 3 reaches index 4n-1 at most, which always lies inside
		// the array.
		int j = 3;
		for(int i = 0; i < out.length; ++i)
		{
			out[i] = fullData[j];
			j+=4;
		}
		
		return out;
	}
	
	public String[][] getTabla() throws EmptyDocumentException
	{
		String[][] out = new String[getDuracion().length][4];
		
		// Each row calls all four column getters, so every iteration reruns the td selection on
		// doc.
		for(int i = 0; i < out.length; ++i)
			out[i] = new String[]{getLineas()[i], getHoraSalida()[i], getHoraLlegada()[i], getDuracion()[i]};
		
		return out;
	}
	
	public String[] getRow(int index) throws EmptyDocumentException
	{
		return getTabla()[index];
	}
	
	public String[][] getRows(int from, int to) throws EmptyDocumentException
	{
		// copyOfRange throws if from is negative or past the end, and pads with nulls when to
		// exceeds the row count.
		return Arrays.copyOfRange(getTabla(), from, to);
	}
	
	
	public String[] getPetitionData()
	{
		Elements els = doc.select(".titulo_negro");
		
		Element[] elements = new Element[els.size()];
		els.toArray(elements);
		
		// Keeps only the last three matches; with fewer than three, the later entries of out stay
		// null.
		elements = Arrays.copyOfRange(elements, Math.max(0, elements.length - 3), elements.length);
		
		
		String[] out = new String[3];
		
		for(int i = 0; i < elements.length; ++i)
			out[i] = elements[i].text();
		
		return out;
	}
	
	public String getOrigen()
	{
		return getPetitionData()[0];
	}
	
	public String getDestino()
	{
		return getPetitionData()[1];	
	}
	
	public String getDate()
	{
		return getPetitionData()[2];
	}
}
