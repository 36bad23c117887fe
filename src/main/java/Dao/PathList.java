package Dao;

/** One route in the result list: its number and up to three legs, "" where a leg is not used. */
public class PathList {
	int number;
	/**
	 * Never null: the adapter calls isEmpty on each leg.
	 */
	String one, two, three;

	public PathList(int number, String one, String two, String three) {
		this.number = number;
		this.one = one;
		this.two = two;
		this.three = three;
	}
}
