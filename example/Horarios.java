// Example: the trains between two stations on a date, as a caller of renfeApi asks for them.
// java -cp "target/classes:target/dependency/*" example/Horarios.java ORIGEN DESTINO FECHA [HORA_ORIGEN HORA_DESTINO]

import com.zalvetix.renfeApi.RenfeRequest;
import com.zalvetix.renfeApi.contentSelector.Selector;
import com.zalvetix.renfeApi.params.RequestParams;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

public class Horarios
{
	public static void main(String[] args) throws Throwable
	{
		// Only the first three arguments are required. A missing one throws
		// ArrayIndexOutOfBoundsException, which is not caught below and leaves main.
		try
		{
			RequestParams p = new RequestParams()
				.put(RequestParams.ORIGEN, args[0])
				.put(RequestParams.DESTINO, args[1])
				.put(RequestParams.FECHA, RenfeRequest.formatDate(args[2]))
				.put(RequestParams.HORA_ORIGEN, args.length > 3 ? args[3] : "00")
				.put(RequestParams.HORA_DESTINO, args.length > 4 ? args[4] : "26");
			
			// The whole page is buffered so that Selector can read it back through a
			// BufferedReader.
			StringWriter pagina = new StringWriter();
			RenfeRequest.build().setParams(p).buildURL().connect(pagina);
			
			Selector s = Selector.build().setDocument(new BufferedReader(new StringReader(pagina.toString())));
			System.out.println(s.getOrigen() + " -> " + s.getDestino() + ", " + s.getDate());
			for(String[] fila : s.getTabla())
				System.out.println(String.join("\t", fila));
		}
		catch(RenfeRequest.WrongDateFormatException | RequestParams.ParamNotFoundException e)
		{
			// Only a bad date or a missing or empty parameter ends with a printed message; other
			// failures propagate out of main.
			System.out.println(e.getMessage());
		}
	}
}
