/*
 * Tests RenfeRequest in two parts. The first part covers date conversion: a day-month-year date
 * with hyphens or slashes becomes yyyyMMdd, and malformed dates are handled. The second part
 * covers fetching a page: the request builds the timetable URL, and connect copies the served page
 * into a Writer or an OutputStream. The connect test starts a local HttpServer and sets it as the
 * HTTP proxy, because it expects requests for horarios.renfe.com to reach its handler. The finally
 * block stops the server and clears the proxy properties so that later tests are not routed
 * through it.
 */
package com.zalvetix.renfeApi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalvetix.renfeApi.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RenfeRequestTest
{
	@Test
	void formatDateConGuionOBarra() throws Throwable
	{
		// Day 1 and month 2 are zero-padded and reordered as year, month, day, so the result is
		// 20260201.
		assertEquals("20260201", RenfeRequest.formatDate("1-2-2026"));
		assertEquals("20261201", RenfeRequest.formatDate("01/12/2026"));
	}
	
	@Test
	void formatDateRechazaFormatosErroneos() throws Throwable
	{
		// Mixed separators are rejected, and so are dates without a year, using either separator.
		assertThrows(RenfeRequest.WrongDateFormatException.class, () -> RenfeRequest.formatDate("1-2/2026"));
		assertThrows(RenfeRequest.WrongDateFormatException.class, () -> RenfeRequest.formatDate("11-12"));
		assertThrows(RenfeRequest.WrongDateFormatException.class, () -> RenfeRequest.formatDate("11/12"));
		// A string with no separator at all gives null instead of an exception.
		assertNull(RenfeRequest.formatDate("20261211"));
	}
	
	@Test
	void connectCopiaLaPaginaPedidaAlServidor() throws Throwable
	{
		String pagina = "<html>\n<td>C1</td>\n</html>\n";
		List<String> consultas = new ArrayList<>();
		// Port 0 lets the system pick a free port, and backlog 0 uses the system default.
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/cer/hjcer310.jsp", ex ->
		{
			// Each raw query is recorded so the test can count requests and check their
			// parameters.
			consultas.add(ex.getRequestURI().getRawQuery());
			// The length is given in characters, which matches the byte count only because the
			// page is ASCII.
			ex.sendResponseHeaders(200, pagina.length());
			ex.getResponseBody().write(pagina.getBytes(UTF_8));
			ex.close();
		});
		servidor.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
		try
		{
			RequestParams params = new RequestParams()
				.put(RequestParams.ORIGEN, "13200")
				.put(RequestParams.DESTINO, "13113")
				.put(RequestParams.FECHA, "20261211")
				.put(RequestParams.HORA_ORIGEN, "07")
				.put(RequestParams.HORA_DESTINO, "26");
			RenfeRequest peticion = RenfeRequest.build().setParams(params).buildURL();
			assertEquals("http://horarios.renfe.com/cer/hjcer310.jsp" + params.getParamsString(), peticion.getUrl());
			
			StringWriter writer = new StringWriter();
			peticion.connect(writer);
			assertEquals(pagina, writer.toString());
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			peticion.connect(bytes);
			assertEquals(pagina, bytes.toString(UTF_8));
			
			// Declared as OutputStream, so the call resolves by that static type.
			OutputStream stream = new ByteArrayOutputStream();
			peticion.connect(stream);
			assertEquals(pagina, stream.toString());
			
			// Each connect call sends its own request, so three calls give three queries.
			assertEquals(3, consultas.size());
			for(String par : new String[]{"&o=13200", "&d=13113", "&df=20261211"})
				assertTrue(consultas.get(0).contains(par), par);
		}
		finally
		{
			servidor.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
