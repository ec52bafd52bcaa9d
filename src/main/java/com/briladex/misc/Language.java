/*
 * Sets shared static strings for the naming prompt, yes, no and three notification phrases from a
 * language code. The code is matched in a fixed order with Chinese as the fallback, and the fields
 * stay null until setLanguage runs.
 */
package com.briladex.misc;

public class Language {

	public static String NAMING;
	public static String YES;
	public static String NO;

	/**
	 * Every branch fills all three slots in place, so the array object never changes.
	 */
	public static String[] NOTIFICATION = new String[3];

	/**
	 * Matches by contains, not equals, so pt-BR counts as Portuguese. The first match wins, and a
	 * null argument throws NullPointerException.
	 */
	public static void setLanguage(String language) {

		// Check if Portuguese
		if (language.contains("pt")) {

			NAMING = "Nome do seu Moy";
			YES = "sim";
			NO = "nenhuma";
			NOTIFICATION[2] = "está cansado!";
			NOTIFICATION[1] = "está sujo!!";
			NOTIFICATION[0] = "está com fome!";

			// Spanish language
		} else if (language.contains("es")) {

			NAMING = "El nombre de su Moy";
			YES = "sí";
			NO = "no";
			NOTIFICATION[2] = "es cansado!";
			NOTIFICATION[1] = "es sucio!";
			NOTIFICATION[0] = "está hambriento!";

			// Russian language
		} else if (language.contains("ru")) {

			NAMING = "Назовите ваш" + " Moy";
			YES = "Да";
			NO = "Нет";
			NOTIFICATION[2] = "усталый!";
			NOTIFICATION[1] = "грязный!";
			NOTIFICATION[0] = "голоден!";

			// Polish language
		} else if (language.contains("pl")) {

			NAMING = "Nazwij Moy";
			YES = "Tak";
			NO = "Nie";
			NOTIFICATION[2] = "jest zmęczony!";
			NOTIFICATION[1] = "jest brudny!";
			NOTIFICATION[0] = "jest głodny!";

			// Default: Chinese language
		} else {

			NAMING = "起个名字吧";
			YES = "是";
			NO = "否";
			NOTIFICATION[2] = "我好累!";
			NOTIFICATION[1] = "我要洗澡啦!";
			NOTIFICATION[0] = "我好饿!";

		}

	}

}
