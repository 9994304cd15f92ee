/*
 * Tests how Selector parses a timetable page: table rows, the title fields, a page without trains,
 * and the error raised when no document was set. Pages are read as UTF-8 from the /horarios.html
 * resource, and each test parses a new Selector.
 */
package com.zalvetix.renfeApi.contentSelector;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectorTest
{
	/**
	 * JUnit creates this folder for each test and deletes it afterwards.
	 */
	@TempDir
	File carpeta;
	
	private Selector pagina() throws Throwable
	{
		return Selector.build().setDocument(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/horarios.html"), UTF_8)));
	}
	
	@Test
	void leeLaTablaYSusFilas() throws Throwable
	{
		// Each row holds line, departure, arrival and travel time as hours.minutes.
		String[][] tabla = {{"C1", "07:00", "07:27", "0.27"}, {"C1", "08:30", "08:57", "0.27"}, {"C2", "09:45", "10:25", "0.40"}};
		Selector s = pagina();
		
		assertArrayEquals(tabla, s.getTabla());
		assertArrayEquals(tabla[1], s.getRow(1));
		// getRows(1, 3) returns rows 1 and 2, so the end index is exclusive.
		assertArrayEquals(new String[][]{tabla[1], tabla[2]}, s.getRows(1, 3));
		
		File datos = new File(carpeta, "datos.txt");
		s.data2File(datos);
		// data2File must write exactly the text that dataString returns.
		assertEquals(s.dataString(), Files.readString(datos.toPath()));
	}
	
	@Test
	void leeOrigenDestinoYFecha() throws Throwable
	{
		Selector s = pagina();
		
		assertEquals("Bilbao-Abando", s.getOrigen());
		assertEquals("Santurtzi", s.getDestino());
		assertEquals("11-12-2026", s.getDate());
	}
	
	@Test
	void paginaSinTrenesNiTitulosDaTablaVaciaYDatosNulos() throws Throwable
	{
		// A page without title spans or table rows gives an empty table and null fields.
		Selector s = Selector.build().setDocument(new BufferedReader(new StringReader("<html><body><p>No hay trenes</p></body></html>")));
		
		assertEquals(0, s.getTabla().length);
		assertNull(s.getOrigen());
		assertNull(s.getDate());
	}
	
	@Test
	void sinDocumentoLanzaEmptyDocumentException()
	{
		// Calling dataString before setDocument throws, with the message "Documento vacio".
		assertEquals("Documento vacio", assertThrows(Selector.EmptyDocumentException.class, Selector.build()::dataString).getMessage());
	}
}
