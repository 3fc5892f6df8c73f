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
	private static GameCanvas root;
  
	
	// ---------------------------- Constructor ----------------------------------------------------------
	/**
	* Constrói o MIDlet.
	*/
	public Game_TST_2P() {
		GameConfig2.midlet = this;
		currentDisplayable = root = GameConfig2.createCanvas();
	}
	
	public void destroyApp(boolean forced) {
	
	}
	
	public void pauseApp() {
		GameConfig2.setPaused(true);
	}
	
	public void startApp() {
		if (currentDisplayable != null) {
			Displayable destination = currentDisplayable;
			// Sets the screen only when it differs from the one shown.
			if (GameConfig2.display.getCurrent() != destination)
				GameConfig2.display.setCurrent(destination);
		}
		// Runs only when the saved screen is the constructor's root.
		if (currentDisplayable == root)
			GameConfig2.resume();
    }
	
	public void run() {
		// Exceptions from the action are swallowed, so the decrement and slot reset below always
		// run.
		GameConfig2.taskCount++;
		
		// Executa a ação indicada por GameConfig2.taskId
		try {
			switch (GameConfig2.taskId) {
				case 0:
					GameController.loadResources();
					break;
					
				case 2:
					platformRequest(GameConfig2.selectedLevel);
					RandomUtil.sleep(100L);
					notifyDestroyed();
					break;
					
				case 3:
					notifyDestroyed();
					break;
					
			}
		} catch (Exception err) {
		}
		
		GameConfig2.taskCount--;
		// GameConfig2.taskId must index GameConfig2.tasks; values other than 0, 2 and 3 run
		// nothing but still clear their slot.
		GameConfig2.tasks[GameConfig2.taskId] = null;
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
