/*
 * Extends the LCDUI Command with primary and secondary string values kept in final fields and read
 * back through getters; the superclass gets d as its label and i and j as its type and priority.
 */
import javax.microedition.lcdui.Command;

/**
 * A command that carries a key, a primary and a secondary value and an optional action.
 */
final class ActionCommand extends Command
	{

		private ActionCommand(String s, int i, int j, String s1, String s2, String d, Runnable r )
		{
			super(d, i, j);
			key = s;
			primaryValue = s1;
			secondaryValue = s2;
			action = null;
		}


		public ActionCommand(String s, int i, int j, String s1, String s2, String d)
		{
			this(null, i, j, s1, s2, d, null);
		}

		public ActionCommand(String s, String d, int i, int j)
		{
			// Here s becomes the primary value and the secondary value is null.
			this(null, i, j, s, null, d, null);
		}

		public final String getKey()
		{
			return key;
		}


		public final String getSecondaryValue()
		{
			return secondaryValue;
		}

		public final String getPrimaryValue()
		{
			return primaryValue;
		}

		public final Runnable getAction()
		{
			return action;
		}


		private final String key;


		private final String secondaryValue;


		private final String primaryValue;

		private final Runnable action;
}
