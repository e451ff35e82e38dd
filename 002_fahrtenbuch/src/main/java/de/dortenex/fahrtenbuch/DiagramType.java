/*
 * Three shared constants choosing what a track's altitude shows; the private constructor allows no
 * others, so callers compare them with ==.
 */
package de.dortenex.fahrtenbuch;

public class DiagramType {
	private String type;
	private DiagramType(String type) {
		this.type=type;
	}
	public static DiagramType DEFAULT = new DiagramType("Default");
	public static DiagramType HEIGHT  = new DiagramType("Height");
	public static DiagramType SPEED   = new DiagramType("Speed");		
}
