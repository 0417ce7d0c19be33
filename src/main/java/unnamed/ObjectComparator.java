package unnamed;

/**
 * Represents an object comparator, which may be helpful for implementing
 * sorting functionality
 */
interface ObjectComparator {
	/**
	 * Returns an integer representing the order relationship of two elements.
	 * 
	 * @param value1
	 *            The first element to perform comparison with
	 * @param value2
	 *            The second element to perform comparison with
	 * @return 0 if both values are equal. <>0 otherwise
	 */
	public int compare(Object value1, Object value2);
}
