/*
 * A checked exception for synchronization failures, whose no-argument constructor supplies a fixed
 * default message.
 */
package mob10.mobnr.sincronizacao;

public class SincException extends Exception {
	private static final long serialVersionUID = -5051951492424574576L;

	public SincException(String msg) {		
		super(msg);
	}
	
	public SincException() {
		super("Erro ao sincronizar ocorrência");
	}
}
