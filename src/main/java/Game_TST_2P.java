import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game_TST_2P extends MIDlet implements Runnable {
	// ------------------------------- Variáveis ---------------------------------------------------------
	/**
	* Tela a ser exibida quando o aplicativo é (re)iniciado.
	*/
	private static Displayable currentDisplayable;
	
	// -------------------------- Variáveis Estáticas ------------------------------
	/**
	* Tela principal criada na construção do MIDlet.
	*/
	private static bd root;
  
	
	// ---------------------------- Constructor ----------------------------------------------------------
	/**
	* Constrói o MIDlet.
	*/
	public Game_TST_2P() {
		ca.a_2 = this;
		currentDisplayable = root = ca.a();
	}
	
	public void destroyApp(boolean forced) {
	
	}
	
	public void pauseApp() {
		ca.a(true);
	}
	
	public void startApp() {
		if (currentDisplayable != null) {
			Displayable destination = currentDisplayable;
			// Sets the screen only when it differs from the one shown.
			if (ca.a_7.getCurrent() != destination)
				ca.a_7.setCurrent(destination);
		}
		// Runs only when the saved screen is the constructor's root.
		if (currentDisplayable == root)
			ca.e();
    }
	
	public void run() {
		// Exceptions from the action are swallowed, so the decrement and slot reset below always
		// run.
		ca.f++;
		
		// Executa a ação indicada por ca.b
		try {
			switch (ca.b) {
				case 0:
					au.c();
					break;
					
				case 2:
					platformRequest(null);
					j.a(100L);
					notifyDestroyed();
					break;
					
				case 3:
					notifyDestroyed();
					break;
					
				case 4:
					bb.a();
					break;
					
			}
		} catch (Exception err) {
		}
		
		ca.f--;
		// ca.b must index ca.a_5; values other than 0, 2, 3 and 4 run nothing but still clear
		// their slot.
		ca.a_5[ca.b] = null;
	}
	
	// --------------------------- Outros Métodos --------------------------------------------------------------
	/**
	* Retorna a propriedade do aplicativo em um formato de string limpa.
	* 
	* @param key Chave.
	* @param def Valor padrão.
	* 
	* @return Valor.
	*/
	public final String getProperty(String key, String def) {
		String val = getAppProperty(key);
		// Only a found value is trimmed; def is returned unchanged.
		return val == null ? def : val.trim(); 
	}

}
