/*
 * Keeps a ConnectionPool filled up to its pool size from a background thread. run returns at once
 * if the pool is already marked as filling; otherwise it sets that flag and loops. On each pass it
 * compares the live connection count with the pool size and starts one or two Worker threads, then
 * sleeps. When the pool is full it clears the flag and prints the prefix with the final count.
 */
package pl.com.galmelix.transport;

/**
 * The inner service that supports the state of the connection pool
 * Not need public access
 */
class PoolFiller extends Thread {
   
   final ConnectionPool pool;
   private static final String logPrefix;
   
   // The log prefix is stored encoded
   static {
      char[] chars = "".toCharArray();
      for (int k = 0; k < chars.length; k++) {
         int mask;
         switch (k % 7) {
         case 0:
            mask = 89;
            break;
         case 1:
            mask = 111;
            break;
         case 2:
            mask = 115;
            break;
         case 3:
            mask = 99;
            break;
         case 4:
            mask = 93;
            break;
         case 5:
            mask = 68;
            break;
         default:
            mask = 29;
            break;
         }
         // Each char is XORed with 12 XOR a mask picked by position mod 7, so the masks repeat
         // every seven characters.
         chars[k] = (char) (chars[k] ^ (12 ^ mask));
      }
      logPrefix = new String(chars).intern();
   }

   /**
    * @param pool - instance of {@link ConnectionPool} to fill
    */
   public PoolFiller(final ConnectionPool pool) {
      this.pool=pool;
   }

   /**
    * Controls and automatically fills the connection pool 
    */
   @Override
   public void run() {
      
      // Another filler has already marked this pool as filling, so this thread does nothing.
      if (ConnectionPool.isFilling(pool) == true)
         return;
      ConnectionPool.setFilling(pool, true);

      try {
         while (ConnectionPool.getConnections(pool).size() < ConnectionPool.getPoolSize(pool))
         {
            int toCreate = ConnectionPool.getPoolSize(pool)-ConnectionPool.getConnections(pool).size();
            
            // Example: pool size 10, 6 connections, 1 starting gives toCreate 4 and a gap of 3, so
            // two workers start this pass.
            if ( ConnectionPool.getStartingCount(pool) < toCreate ) {
               if ( toCreate - ConnectionPool.getStartingCount(pool) > 1 ) {
                    new Worker(pool).start();
                    new Worker(pool).start();
               } else
                    new Worker(pool).start();
            }
            
            // Pauses 50 ms so workers can add connections before the count is checked again.
            sleep(50);
         }
      } catch (Exception e) {
            e.printStackTrace();
      }
      // Reached also after an exception, so a later filler is not blocked by a stale flag.
      ConnectionPool.setFilling(pool, false);

      System.out.println(logPrefix + ConnectionPool.getConnections(pool).size());
   }

}
