/*
 * Tests RequestParams.getParamsString. Complete parameters must appear as "&name=value" pairs
 * together with fixed defaults, and parameters that are absent or empty must raise
 * ParamNotFoundException naming each one.
 */
package com.zalvetix.renfeApi.params;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RequestParamsTest
{
	@Test
	void parametrosCompletosDanLaConsultaConLosValoresPorDefecto() throws Throwable
	{
		String consulta = new RequestParams()
			.put(RequestParams.ORIGEN, "13200")
			.put(RequestParams.DESTINO, "13113")
			.put(RequestParams.FECHA, "20261211")
			.put(RequestParams.HORA_ORIGEN, "07")
			.put(RequestParams.HORA_DESTINO, "26")
			.getParamsString();
		
		// The pairs nucleo=60, cp=NO and i=s are never put by the test, so they must come from
		// getParamsString itself.
		for(String par : new String[]{"o=13200", "d=13113", "df=20261211", "ho=07", "hd=26", "nucleo=60", "cp=NO", "i=s"})
			assertTrue(consulta.contains("&" + par), par);
	}
	
	@Test
	void parametroAusenteOVacioLanzaParamNotFoundException()
	{
		// ORIGEN is never put and DESTINO is empty, so a single exception must report both
		// problems.
		RequestParams params = new RequestParams()
			.put(RequestParams.DESTINO, "")
			.put(RequestParams.FECHA, "20261211")
			.put(RequestParams.HORA_ORIGEN, "07")
			.put(RequestParams.HORA_DESTINO, "26");
		
		String msg = assertThrows(RequestParams.ParamNotFoundException.class, params::getParamsString).getMessage();
		assertTrue(msg.contains("PROPIEDAD ORIGEN NO ESTABLECIDA"), msg);
		assertTrue(msg.contains("PROPIEDAD DESTINO VACIA"), msg);
	}
}
