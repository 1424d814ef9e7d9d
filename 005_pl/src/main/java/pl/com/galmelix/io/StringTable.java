/*
 * Decodes nine text constants when the class loads: a static block splits two source strings into
 * chunks, XORs each character with a per-string seed and a seven-step repeating key, and interns
 * each chunk into a nine-slot array that is then copied into the public fields.
 */
package pl.com.galmelix.io;

/**
 * Statyczna klasa przechowująca stałe tekstowe dekodowane przy ładowaniu klasy.
 */
public class StringTable {
    public static final String firstText;
    public static final String secondText;
    public static final String thirdText;
    public static final String fourthText;
    public static final String fifthText;
    public static final String sixthText;
    public static final String seventhText;
    public static final String eighthText;
    public static final String ninthText;

    static {
        String[] tempArray = new String[9];
        int tempPointer = 0;
        String inputString = "";
        int inputLength = inputString.length();
        // The first chunk has this fixed length of 12; each later chunk's length is the character
        // right after the previous chunk, and the increment at the loop top skips that character.
        char partLength = '\f';
        int position = -1;
        int seed = 45;
        boolean secondPart = false;

        // Każdy fragment poprzedzony jest znakiem określającym jego długość
        while (true) {
            position++;
            char[] commandArray = inputString.substring(position, position + partLength).toCharArray();

            // The key follows the index within the chunk, so j=8 gives 8 % 7 = 1 and key 41, which
            // is XORed with seed 45 or, for the second string, 90.
            for (int j = 0; j < commandArray.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 127;
                        break;
                    default:
                        key = 42;
                        break;
                }
                commandArray[j] = (char) (commandArray[j] ^ (seed ^ key));
            }

            // Both source strings fill one array through tempPointer, so their chunks together
            // must number at most nine.
            tempArray[tempPointer++] = new String(commandArray).intern();

            if ((position += partLength) < inputLength) {
                partLength = inputString.charAt(position);
                continue;
            }

            if (secondPart)
                break;

            // Drugi ciąg źródłowy dekodowany jest z innym ziarnem
            inputString = "";
            inputLength = inputString.length();
            partLength = '\f';
            position = -1;
            seed = 90;
            secondPart = true;
        }

        // Slot i goes to the field of the same ordinal; the order of these assignments does not
        // matter because they all run after the loop.
        firstText = tempArray[0];
        eighthText = tempArray[7];
        ninthText = tempArray[8];
        thirdText = tempArray[2];
        secondText = tempArray[1];
        fifthText = tempArray[4];
        fourthText = tempArray[3];
        sixthText = tempArray[5];
        seventhText = tempArray[6];
    }
}
