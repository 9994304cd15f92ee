// Stand-in for Renfe's Cercanías timetable service (horarios.renfe.com/cer/hjcer310.jsp): not the real one.
// It answers the timetable query from the data in stubs/horarios.txt, as HTML in the shape that Selector reads.
// Start it from the repo root with: java stubs/RenfeServer.java PORT
// Callers reach it as their HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenfeServer
{
	private static final Map<String, String> estaciones = new HashMap<>(); // "núcleo código" -> nombre
	private static final List<String[]> trenes = new ArrayList<>(); // núcleo, línea, "código hh:mm"...
	
	public static void main(String[] args) throws IOException
	{
		for(String linea : Files.readAllLines(Path.of("stubs", "horarios.txt")))
		{
			String[] campos = linea.split(";");
			if(campos[0].equals("E"))
				estaciones.put(campos[1] + " " + campos[2], campos[3]);
			else if(campos[0].equals("T"))
				trenes.add(Arrays.copyOfRange(campos, 1, campos.length));
		}
		
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		servidor.createContext("/cer/hjcer310.jsp", RenfeServer::responder);
		servidor.start();
		System.out.println("Stand-in de horarios.renfe.com escuchando en el puerto " + args[0]);
	}
	
	private static void responder(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		for(String par : ex.getRequestURI().getRawQuery().split("&"))
			if(par.indexOf('=') > 0)
				q.put(par.substring(0, par.indexOf('=')), URLDecoder.decode(par.substring(par.indexOf('=') + 1), StandardCharsets.UTF_8));
		
		String nucleo = q.get("nucleo"), o = q.get("o"), d = q.get("d"), df = q.get("df");
		int desde = Integer.parseInt(q.get("ho")) * 60, hasta = Integer.parseInt(q.get("hd")) * 60;
		
		List<String[]> filas = new ArrayList<>();
		for(String[] tren : trenes)
		{
			if(!tren[0].equals(nucleo))
				continue;
			
			String salida = null;
			for(int i = 2; i < tren.length; ++i)
			{
				String[] parada = tren[i].split(" ");
				if(parada[0].equals(o))
					salida = parada[1];
				else if(parada[0].equals(d) && salida != null && minutos(salida) >= desde && minutos(salida) < hasta)
				{
					int duracion = minutos(parada[1]) - minutos(salida);
					filas.add(new String[]{tren[1], salida, parada[1], String.format("%d.%02d", duracion / 60, duracion % 60)});
				}
			}
		}
		filas.sort(Comparator.comparing(fila -> fila[1]));
		
		StringBuilder html = new StringBuilder("<html>\n<head><meta charset=\"UTF-8\"><title>Horarios de Cercanías</title></head>\n<body>\n");
		String fecha = df.substring(6, 8) + "-" + df.substring(4, 6) + "-" + df.substring(0, 4);
		for(String titulo : new String[]{"Horarios de Cercanías", estaciones.getOrDefault(nucleo + " " + o, o), estaciones.getOrDefault(nucleo + " " + d, d), fecha})
			html.append("<span class=\"titulo_negro\">").append(titulo).append("</span>\n");
		
		html.append("<table>\n<tr><td>Línea</td><td>Hora Salida</td><td>Hora Llegada</td><td>Tiempo de viaje</td></tr>\n");
		for(String[] fila : filas)
			html.append("<tr><td>").append(String.join("</td><td>", fila)).append("</td></tr>\n");
		html.append("</table>\n</body>\n</html>\n");
		
		byte[] cuerpo = html.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, cuerpo.length);
		try(OutputStream out = ex.getResponseBody())
		{
			out.write(cuerpo);
		}
	}
	
	private static int minutos(String hora)
	{
		String[] partes = hora.split(":");
		return Integer.parseInt(partes[0]) * 60 + Integer.parseInt(partes[1]);
	}
}
