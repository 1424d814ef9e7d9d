/*
 * Runnable that applies one update to a RecentDocsRegistry. If it was given at least one document,
 * it adds the first one to the owner. Otherwise it reads a registry setting, and when that setting
 * matches a fixed value it saves the newest recent document again with a count read from the
 * registry.
 */
package pl.com.galmelix.digitalsignature.util;

class RecentDocsUpdater implements Runnable
{
	/**
	 * Only the first element is used; an empty array selects the settings-driven path in run.
	 */
	final String[] docs;
	final RecentDocsRegistry owner;


	RecentDocsUpdater( RecentDocsRegistry owner, String[] docs)
	{
		this.owner = owner;
		this.docs = docs;
	}

	@Override
    public void run()
	{
		if( this.docs.length > 0)
		{
			this.owner.addDocument( this.docs[0]);
			return;
		}

		// equalsIgnoreCase ignores letter case, and a null value read from the registry makes the
		// comparison false, so nothing is saved.
		boolean firstRun = strings[1].equalsIgnoreCase(
				this.owner.registry.getValue( strings[0]));

		if( firstRun)
		{
			if( this.owner.registry.getRecentDocuments() == null ||
					this.owner.registry.getRecentDocuments().length <= 1)
				return; // one or no documents - no update needed

			// parseInt throws NumberFormatException on a missing or non-numeric value; a negative
			// count is raised to 1, while 0 is kept.
			int count = Integer.parseInt( this.owner.registry.getValue( strings[2]));

			if( count < 0)
				count = 1;

			RecentDocsRegistry.saveRecentDocument( this.owner, this.owner.registry.getRecentDocuments()[0], count);
		}
	}

	private static final String[] strings;

	/**
	 * Runs once at class initialization, so the table is filled before run can read it.
	 */
	static
	{
		// Decodes the packed string table: chunks prefixed by their length,
		// XOR-ed with a fixed key and a 7-step mask.
		final int[] mask = { 14, 67, 121, 55, 12, 90, 58};
		String[] ss = new String[3];
		int count = 0;
		String s = "";
		int chunkLength = 16;
		int pos = -1;

		for (;;)
		{
			++pos;
			char[] chars = s.substring( pos, pos + chunkLength).toCharArray();
			int i = 0;

			do
			{
				chars[i] = (char) (chars[i] ^ (6 ^ mask[i % 7]));
				++i;
			}
			while( i < chars.length);

			ss[count++] = new String( chars).intern();
			pos += chunkLength;

			if( pos >= s.length())
				break;

			chunkLength = s.charAt( pos);
		}

		strings = ss;
	}
}
