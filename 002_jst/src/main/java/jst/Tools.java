package jst;

/**
	Outils divers pour le projet JST.
*/
public class Tools{
	/**
	 * Hours wrap at 24, so whole days are dropped: 90061 gives "01:01:01".
	 */
	public static String secondsToString(long seconds){
		int s=(int)(seconds%60);
		int m=(int)((seconds/60)%60);
		int h=(int)((seconds/3600)%24);
		String ss=(s<10?"0":"")+s;
		String sm=(m<10?"0":"")+m;
		String sh=(h<10?"0":"")+h;
		return new String(sh+":"+sm+":"+ss);
	}
	/**
	 * Milliseconds pad to three digits: 3723004 gives "01:02:03.004".
	 */
	public static String millisecondsToString(long mseconds){
		int ms=(int)(mseconds%1000);
		int s=(int)((mseconds/1000)%60);
		int m=(int)((mseconds/60000)%60);
		int h=(int)((mseconds/3600000)%24);
		String sms=(ms<10?"00":(ms<100?"0":""))+ms;
		String ss=(s<10?"0":"")+s;
		String sm=(m<10?"0":"")+m;
		String sh=(h<10?"0":"")+h;
		return new String(sh+":"+sm+":"+ss+"."+sms);
	}

}
