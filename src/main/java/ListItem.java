//
//
// Start of ListItem class
//
//
final class ListItem
{
	/**
	 * The text MenuList.paint draws for this entry, unwrapped and unclipped.
	 */
	public String text;
}
