/*
 * Logging stubs: to and toW take a message and do nothing.
 */
package com.lorronix.pro;

public class Loguj {
//Logowanie wyłączone
public static void to(Object msg){
}
public static void toW(Object msg){
	}
}
