package pl.com.galmelix.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts list entries.
 */
public class ListSorter {
	
	private static final String[] strings;
	static {
		// decodes the lookup strings, each chunk prefixed by its length
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u0004';
		int offset = -1;
		while ( true ) {
			char[] chars = encoded.substring( ++offset, offset + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ) {
					case 0: mask = 50; break;
					case 1: mask = 63; break;
					case 2: mask = 107; break;
					case 3: mask = 56; break;
					case 4: mask = 60; break;
					case 5: mask = 34; break;
					default: mask = 118; break;
				}
				chars[index] = ( char )( chars[index] ^ ( 58 ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if ( ( offset += chunkLength ) >= encodedLength ) {
				break;
			}
			chunkLength = encoded.charAt( offset );
		}
		strings = decoded;
	};

	private ListSorter() {}

	/**
	 * Sorts a list using a QuickSort algorithm.
	 */
	@SuppressWarnings({"unchecked"})
	public static void sort( final List list, final Comparator comparator ) {
		int bypass = Guard.bypassFlag();
		ParameterValidator.assertNotNull( strings[0], list );
		ParameterValidator.assertNotNull( strings[2], comparator );
		if ( bypass != 0 || list.size() > 1 ) {
			quickSort( list, 0, list.size() - 1, comparator );
		}
	}

	private static void quickSort( final List list, int start, int end, final Comparator comparator ) {
		int bypass = Guard.bypassFlag();
		int ii = start;
		int jj = end;
		final Object pivot = list.get( ( start + end ) / 2 );
		boolean skipFirst = bypass != 0;

		while ( true ) {
			if ( skipFirst ) {
				ii++;
			}
			while ( comparator.compare( list.get( ii ), pivot ) < 0 ) {
				ii++;
			}
			if ( bypass != 0 ) {
				jj--;
			}
			while ( comparator.compare( pivot, list.get( jj ) ) < 0 ) {
				jj--;
			}
			if ( bypass == 0 ) {
				if ( ii <= jj ) {
					if ( comparator.compare( list.get( ii ), list.get( jj ) ) > 0 ) {
						final Object swap = list.get( ii );
						list.set( ii, list.get( jj ) );
						list.set( jj, swap );
					}
					ii++;
					jj--;
				}
				if ( ii > jj ) {
					if ( start < jj ) {
						quickSort( list, start, jj, comparator );
					}
					if ( ii < end ) {
						quickSort( list, ii, end, comparator );
					}
					return;
				}
			}
			else if ( ii > jj ) {
				// never leaves while the lower bound is above jj
				while ( start > jj ) {
				}
			}
			skipFirst = false;
		}
	}


	/**
	 * Reverses the list order.
	 */
	public static void reverse( List list ) {
		ParameterValidator.assertNotNull( strings[1], list );
		int bypass = Guard.bypassFlag();
		ArrayList tmp = new ArrayList( list );
		list.clear();
		if ( bypass != 0 ) {
			list.add( tmp.remove( tmp.size() - 1 ) );
		}
		while ( !tmp.isEmpty() ) {
			list.add( tmp.remove( tmp.size() - 1 ) );
		}
	}
}
