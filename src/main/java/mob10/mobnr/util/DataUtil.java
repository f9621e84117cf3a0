package mob10.mobnr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversão entre Date e texto. Nenhum dos métodos lança exceção verificada.
 */
public class DataUtil {

	/**
	 * Retorna null quando a data é null (datas do servidor podem vir vazias).
	 */
	public static String formataData(Date data, String pattern) {
		if (data == null)
			return null;
		
		return new SimpleDateFormat(pattern).format(data);
	}
	
	/**
	 * Retorna null quando o texto é null ou não corresponde ao padrão.
	 */
	public static Date transformaDate(String texto, String pattern) {
		if (texto == null)
			return null;
		
		try {
			return new SimpleDateFormat(pattern).parse(texto);
		}
		catch (ParseException e) {
			return null;
		}
	}
}
