/**
 * All texts are static and set by the constructor from the device locale. They stay null until a
 * GameTexts is constructed.
 */
public class GameTexts {
	
	public static String language = "en";

    public static String title = null;
    public static String instructions = null;
    public static String newGameLabel = null;
    public static String aboutLabel = null;
    public static String helpLabel = null;
    public static String exitLabel = null;
    public static String selectLabel = null;
    public static String backLabel = null;
    public static String menuLabel = null;
    public static String okLabel = null;
    
    public static String versionLabel = null;
    public String versionNumber = "05.00.04.";
    public static String copyrightText = null;
    public static String gameOverText = null;
    public static String yourScoreText = null;
    public static String bestScoreText = null;
    public static String newBestScoreText = null;
    public static String resumeLabel = null;
    public static String pauseLabel = null;
    public static String pleaseWaitText = null;
    public static String vibrateLabel = null;
    public static String onLabel = null;
    public static String offLabel = null;
    public static String optionsLabel = null;
    public static String soundLabel = null;
    public static String storeLabel = null;
    
	/**
	 * Picks the language by locale prefix, so "de" and "de-DE" both select German. The match is
	 * case-sensitive, and any other value, including an empty one, gets English.
	 */
	public GameTexts() {
		String locale = null;
		try {
			// microedition.locale is the MIDP system property for the device language.
			locale = System.getProperty("microedition.locale");
		} catch (IllegalArgumentException e) {
			System.out.println("Cannot find system property.");
		}
		// Devices may report no locale; fall back to English
		if (locale == null) {
			locale = "";
		}
		if (locale.startsWith("de")) {
			setGerman();
		} else if (locale.startsWith("fr")) {
			setFrench();
		} else if (locale.startsWith("it")) {
			setItalian();
		} else if (locale.startsWith("es")) {
			setSpanish();
		} else {
			setEnglish();
		}
	}

	private static void setEnglish() {
		language = "en";
		title = "Submarines";
		instructions = "The aim of the game is to scupper all the submarines whilst avoiding all the mines that they fire at you. To avoid ending up at the bottom of the sea, sail the battleship and drop bombs at the enemy using the navigation keys or the following keys: 1, 2, 3, 4, 6, 7 and 9.";
		newGameLabel = "New";
		aboutLabel = "About";
		helpLabel = "Help";
		exitLabel = "Exit";
		selectLabel = "Select";
		backLabel = "Back";
		menuLabel = "Menu";
		okLabel = "Ok";
		
		// Every translation of versionLabel must keep "v.XX", because formatVersion searches for
		// it.
		versionLabel =  "Submarines v.XX.XX.XX.";
		copyrightText = "Copyright 2004 Examplesoft, All rights reserved";
		gameOverText =  "Game Over";
		// The "<S>" tag marks where the score goes. textBeforeTag and textAfterTag split on it, so
		// every translation must keep it.
		yourScoreText = "Your score <S>";
		bestScoreText = "The best score <S>";
		newBestScoreText = "Your score <S> is the best";
		resumeLabel = "Resume";
		pauseLabel = "Pause";
		pleaseWaitText = "Please wait";
		vibrateLabel = "Vibrate";
		onLabel = "On";
		offLabel = "Off";
		optionsLabel = "Options";
		soundLabel= "Sound";
		storeLabel = "Store";
	}

	private static void setFrench() {
		language = "fr";
		title = "Submarines";
		instructions = "Les sous-marins et les avions menacent faire couler le cuirassé. Utilisez les touches 4, 6 et les \"flèches\" à droite et à gauche pour accélérer ou tourner. Pour ne pas couler lancer les bombes sur les sous-marins au moyen de touches 7 et 9 et tirez sur les avions au moyen de touches 1, 2 et 3.";
		newGameLabel = "Nouveau";
		aboutLabel = "A propos de";
		helpLabel = "Aide";
		exitLabel = "Quitter";
		selectLabel = "Sélect.";
		backLabel = "Précéd.";
		menuLabel = "Menu";
		okLabel = "Ok";
		
		versionLabel =  "Submarines v.XX.XX.XX.";
		copyrightText = "Copyright 2004 Examplesoft, Tous droits réservés";
		gameOverText =  "Le jeu est terminé";
		yourScoreText = "Votre résultat <S>";
		bestScoreText = "Le meilleur résultat <S>";
		newBestScoreText = "Votre résultat <S> est le meilleur";
		resumeLabel = "Repren.";
		pauseLabel = "Pause";
		pleaseWaitText = "Veuillez attendre";
		vibrateLabel = "Vibreur";
		onLabel = "Oui";
		offLabel = "Non";
		optionsLabel = "Options";
		soundLabel= "Son";
		storeLabel = "Mémori.";
	}

	private static void setGerman() {
		language = "de";
		title = "Submarines";
		instructions = "U-Boote und Flugzeuge drohen das Schlachtschiff zu versenken. Benutzen Sie Tasten  4, 6 und \"Pfeile\" rechts und links zum Beschleunigen und Drehen. Um nicht zu versinken, bomben Sie Boote mit Tasten  7 und 9, beschießen Flugzeuge mit Tasten 1, 2 und 3.";
		newGameLabel = "Neu";
		aboutLabel = "Info";
		helpLabel = "Hilfe";
		exitLabel = "Beenden";
		selectLabel = "Wählen";
		backLabel = "Zurück";
		menuLabel = "Menü";
		okLabel = "Ok";
		
		versionLabel =  "Submarines v.XX.XX.XX.";
		copyrightText = "Copyright 2004 Examplesoft, Alle Rechte vorbehalten";
		gameOverText =  "Spiel zu Ende";
		yourScoreText = "Ihr Ergebnis <S>";
		bestScoreText = "Bestes Ergebnis <S>";
		newBestScoreText = "Ihr Ergebnis <S> ist am besten";
		resumeLabel = "Fortsetz";
		pauseLabel = "Pause";
		pleaseWaitText = "Warten Sie bitte";
		vibrateLabel = "Vibrieren";
		onLabel = "Ein";
		offLabel = "Aus";
		optionsLabel = "Optionen";
		soundLabel= "Sound";
		storeLabel = "Speich.";
	}

	private static void setItalian() {
		language = "it";
		title = "Submarines";
		instructions = "I sommergibili e gli aerei vogliono mandare a fondo la nave di linea. Utilizzi i tasti 4, 6 e \"le frecce\" a destra ed a sinistra per accelerare o voltare. Per non andare a fondo, bombardi i sommergibili utilizzando i tasti 7 e 9, spari contro gli aerei utilizzando i tasti 1, 2 e 3.";
		newGameLabel = "Nuovo";
		aboutLabel = "Informazioni su";
		helpLabel = "Guida";
		exitLabel = "Esci";
		selectLabel = "Seleziona";
		backLabel = "Indietro";
		menuLabel = "Menu";
		okLabel = "Ok";
		
		versionLabel =  "Submarines v.XX.XX.XX.";
		copyrightText = "Copyright 2004 Examplesoft, Tutti i diritti riservati";
		gameOverText =  "Gioco e’ finito";
		yourScoreText = "Vostro risultato <S>";
		bestScoreText = "Il migliore risultato <S>";
		newBestScoreText = "Vostro risultato <S> è il migliore";
		resumeLabel = "Contin.";
		pauseLabel = "Pausa";
		pleaseWaitText = "Attenda, per favore";
		vibrateLabel = "Vibrazione";
		onLabel = "On";
		offLabel = "Off";
		optionsLabel = "Opzioni";
		soundLabel= "Suono";
		storeLabel = "Salva";
	}

	private static void setSpanish() {
		language = "es";
		title = "Submarines";
		instructions = "Los submarinos y aviones amenazan con hundir el buque de línea. Maneje con las teclas 4, 6 y \"flechas\"  hacia la derecha y la izquierda para acelerar o girar. Para no irse al fondo, bombardee los submarinos con las teclas 7 y 9, tire contra los aviones con las teclas 1, 2 y 3.";
		newGameLabel = "Nuevo";
		aboutLabel = "Acerca de";
		helpLabel = "Ayuda";
		exitLabel = "Salir";
		selectLabel = "Selec.";
		backLabel = "Atrás";
		menuLabel = "Menú";
		okLabel = "Ok";
		
		versionLabel =  "Submarines v.XX.XX.XX.";
		copyrightText = "Copyright 2004 Examplesoft, Res. todos los derechos";
		gameOverText =  "Fin del juego";
		yourScoreText = "Su resultado <S>";
		bestScoreText = "La mejor resultado <S>";
		newBestScoreText = "Su resultado <S> es el mejor";
		resumeLabel = "Reanude";
		pauseLabel = "Pausa";
		pleaseWaitText = "Espere, por favor";
		vibrateLabel = "Vibración";
		onLabel = "Encendido";
		offLabel = "Apagado";
		optionsLabel = "Opciones";
		soundLabel= "Sonido";
		storeLabel = "Almacnr";
	}
	
	/*
	 * Build a version text: keeps the text up to and including "v."
	 * and appends the version number and a second text.
	 * 
	 * @param text The text to format. Should contain "v.XX".
	 * @param number The text appended after the version number
	 * @return The formatted text, an empty string if "v.XX" is missing,
	 *         or null if a parameter is null
	 */
	public String formatVersion( String text, String number ){
		// Stays empty when the placeholder is missing, so callers get "" rather than the unchanged
		// text.
		String s = "";
		
		if( ( text == null ) || ( number == null ) ){
			return null;
		}
		
		// Look for the version placeholder in the text
		int pos = text.indexOf("v.XX");
		
		// If found, process:
		if( pos != -1 ){
			// pos + 2 keeps "v." and drops the placeholder. For example, "Submarines v.XX.XX.XX."
			// with number C gives "Submarines v.05.00.04. C".
			s += text.substring( 0, pos + 2 );
			s += versionNumber;
			s += " " + number;
		}
		
		return s;
	}
	
	/*
	 * Get the text which comes before the <S> tag
	 * 
	 * @param text The text to process
	 * @return The text before the tag, or the whole text if there is no tag
	 */
	public static String textBeforeTag( String text ){
		String s = "";
		
		if( text == null ){
			return text;
		}
		
		// Look for the <S> tag in the text
		int pos = text.indexOf("<S>");
		
		// If not found, return the whole text:
		if( pos != -1 ){
			// Only the first tag counts. For example, "Your score <S> is the best" gives "Your
			// score ".
			s += text.substring( 0, pos );
		}
		else{
			s = text;
		}
		
		return s;
	}
	
	/*
	 * Get the text which comes after the <S> tag
	 * 
	 * @param text The text to process
	 * @return The text after the tag, or the whole text if there is no tag
	 */
	public static String textAfterTag( String text ){
		String s = "";
		
		if( text == null ){
			return text;
		}
		
		// Look for the <S> tag in the text
		int pos = text.indexOf("<S>");
		
		// If not found, return the whole text:
		if( pos != -1 ){
			// The 3 skips the tag itself, so "Your score <S> is the best" gives " is the best".
			s += text.substring( pos + 3 );
		}
		else{
			s = text;
		}
		
		return s;
	}
	
    /**
     * Call this once, after the constructor. The result no longer holds "v.XX", so a second call
     * turns versionLabel into an empty string.
     */
    public void buildVersionLabel(){
        versionLabel = formatVersion( versionLabel, copyrightText );
        System.out.println( versionLabel );
    }
}
