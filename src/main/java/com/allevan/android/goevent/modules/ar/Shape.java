/*
 * Hit-test contract: implementations report whether an integer point lies inside them.
 */
package com.allevan.android.goevent.modules.ar;

public interface Shape {
	
	public boolean contains( int x, int y );
}
