/*
 * Shows any object as a long Toast, using String.valueOf, so null shows as "null".
 */
package com.lorronix.pro;

import android.content.Context;
import android.widget.Toast;

public class Pokaz {
//Wyświetlanie komunikatu Toast
static void to(Context Kontekst, Object ob){
	Toast t = Toast.makeText(Kontekst, String.valueOf(ob), Toast.LENGTH_LONG);

	t.show();
}
}
