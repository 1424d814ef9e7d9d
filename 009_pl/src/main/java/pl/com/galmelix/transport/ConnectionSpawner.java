/*
 * Keeps a holder's connection pool filled on a separate thread. While DataReader.getState()
 * returns null, it checks every 50 ms how many connections are missing and starts ConnectionWorker
 * threads when fewer workers are active than are needed. The holder's stopped flag keeps a second
 * spawner from running at once: it is set on entry and cleared on exit.
 */
package pl.com.galmelix.transport;

import pl.com.galmelix.xml.AbstractXmlNode;

class ConnectionSpawner extends Thread{
	final ConnectionHolder holder;

	public ConnectionSpawner(ConnectionHolder holder){
		super();

		this.holder = holder;
	}

	@Override
	public void run(){
		AbstractXmlNode[] state = DataReader.getState();

		if(state == null){
			if(ConnectionHolder.isStopped(holder))
				return;
			ConnectionHolder.setStopped(holder, true);
		}

		try{
			do{
				if(ConnectionHolder.getConnections(holder).size() >= ConnectionHolder.getPoolSize(holder))
					break;
				int missing = ConnectionHolder.getPoolSize(holder) - ConnectionHolder.getConnections(holder).size();

				if(state != null)
					continue;

				if(ConnectionHolder.getActiveCount(holder) < missing){
					// At most two workers start per pass. For example, with a pool of 5, 1
					// connection and 1 active worker, 4 are missing and the gap is 3, so two
					// start.
					if(missing - ConnectionHolder.getActiveCount(holder) > 1){
						new ConnectionWorker(holder).start();
						new ConnectionWorker(holder).start();
					}else
						new ConnectionWorker(holder).start();
				}

				sleep(50L);
			}while(state == null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// This runs after an exception too, so a later spawner is not locked out.
		ConnectionHolder.setStopped(holder, false);

		System.out.println(logPrefix + ConnectionHolder.getConnections(holder).size());
	}

	private static final String logPrefix;

	// The log prefix is stored XOR-masked
	static{
		char[] chars = "".toCharArray();
		int index = 0;

		do{
			int mask;

			switch(index % 7){
			case 0:
				mask = 26;
				break;
			case 1:
				mask = 87;
				break;
			case 2:
				mask = 51;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 76;
				break;
			case 5:
				mask = 9;
				break;
			default:
				mask = 22;
				break;
			}
			chars[index] = (char) (chars[index] ^ (93 ^ mask));
			index++;
		}while(index < chars.length);

		logPrefix = new String(chars).intern();
	}
}
