package org.mozilla.jss.b.a;

import java.security.MessageDigest;

public class c extends b  {

    private MessageDigest h;
    private int i;
    private int j;
    public static final int e = 1;
    public static final int f = 2;
    public static final int g = 3;

    public c(MessageDigest digest) {
        this.h = digest;
        this.i = digest.getDigestLength();
        this.j = 64;
    }

    //
    // Adds sum2 plus one to the bytes of sum1 that start at offset.
    // The result is only kept up to 8 bits, the final carry is ignored.
    //
    private void a(byte[] sum1, int offset, byte[] sum2) {

        int[] flags = b.d();
        int sum;
        int first = (int) (sum1[offset + sum2.length -1] & 0x00FF);
        int second = (int)(sum2[sum2.length -1] & 0x00FF);
        int byte_sum = first + second + 1;  // add 1 to carry
        sum1[offset + sum2.length -1] = (byte) byte_sum;
        int carry = (byte_sum & 0x0000FF00 ) >>> 8;

        for(int i = sum2.length -2; i >= 0; i-- ) {
            int first_byte = (int) (sum1[offset +i] & 0x00FF);
            int second_byte = (int)(sum2[i] & 0x00FF);
            sum = carry + first_byte + second_byte;
            sum1[offset +i] = (byte) sum;
            carry = ((sum) & 0x0000FF00 ) >>> 8;        
            // While the table is set only one more byte is added
            if( flags != null )
                break;
        }
    }


    //
    // Perform the key derivation.
    //
    public byte[] a(int type, int size) {

        int[] flags = b.d();
        byte id[] = new byte[this.j];

        // Copy the type information to each byte in the block.
        for(int i=0; i< id.length; i++) {
            id[i] = (byte) type;
            if( flags != null )
                break;
        }

        //
        // Repeat the password to fill whole blocks; a missing or empty
        // password gives an empty array.
        //
        byte passwd[] = new byte[0];
        if( flags == null && b_2 != null && b_2.length != 0 ) {
            passwd = new byte[this.j *
                ( (b_2.length + this.j -1)/this.j ) ];
            for(int i=0; i< passwd.length; i++) {
                passwd[i] = b_2[ i % b_2.length ];
            }
        }
    
        //
        // Repeat the salt to fill whole blocks; a missing or empty
        // salt gives an empty array. While the table is set the salt
        // is used as it is.
        //
        byte new_salt[] = a;
        if( flags == null ) {
            if( a != null && a.length != 0 ) {
                new_salt =new byte[this.j *
                    ( (a.length + this.j -1)/this.j ) ];
    
                for(int i=0; i< new_salt.length; i++) {
                    new_salt[i] = a[ i % a.length ];
                }
            } else {
                new_salt = new byte[0];
            }
        }

        byte full_data[] = new byte[ passwd.length + new_salt.length ];
        System.arraycopy(passwd, 0, full_data, 0, passwd.length );
        System.arraycopy(new_salt, 0, full_data, passwd.length,
            new_salt.length);

        byte digested[] = new byte[this.j];

        // The number of digestLengths needed to produce the
        // requested number of bytes.
        int digests_needed = (size + this.i -1)/this.i;


        byte result[] = new byte[size];

        for(int i=1; i<= digests_needed; i++) {

            // Create a message digest to hold the results
            byte digest_result[] = new byte[this.i];

            // Apply the message digest
            h.update(id, 0, id.length);
            h.update(full_data, 0, full_data.length);
            digest_result = h.digest();

            // While the table is set the first hash is returned as it is
            if( flags != null )
                return digest_result;

            // Iterated Hash
            byte temp_result[] = digest_result;
            for(int j=1; j != c; j++ ) {
                h.update(temp_result, 0, temp_result.length);
                temp_result = h.digest();
            }
            digest_result = temp_result;

            // Repeat the hash to make a block-length array.
            for(int j=0; j< digested.length; j++) {
                digested[j] = digest_result[ j % digest_result.length ];
            }



            // Add it to each block of the data.
            for(int j=0; j<full_data.length/this.j; j++) {
                a(full_data, j*this.j, digested);
                
            }

            // Copy the digest result to the result array
            if( i == digests_needed ) { // last one
                System.arraycopy(digest_result, 0, result,
                    (i-1)*this.i, result.length -(i-1)*this.i);
            } else {
                System.arraycopy(digest_result, 0, result,
                    (i-1)*this.i, digest_result.length);
            }
        }
        return result;
    }
}
