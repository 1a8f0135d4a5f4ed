/*
 * Names the two traversal directions, forward and backward.
 */
package api;

public enum Direction {
	FORWARD,
	BACKWARD;
}
