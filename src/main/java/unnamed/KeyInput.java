/*
 * Turns keypad presses into a level code. '*' opens a sequence, the digits after it collect in a
 * buffer, and '#' applies the collected number through the roster's setLevel and clears the
 * buffer. handleKey returns true for '*', '#' and digits, whether or not they change anything, and
 * false for every other key, which it leaves alone.
 */
package unnamed;

public final class KeyInput {

    /**
     * Holds '*' followed by the digits typed since; empty means no sequence is open.
     */
    private StringBuffer buffer;

    public KeyInput() {
        this.buffer = new StringBuffer();
    }

    public final boolean handleKey(int key) {
        switch (key) {
            // A second '*' while a sequence is open is swallowed, so it neither restarts nor
            // extends the buffer.
            case '*': {
                if (this.buffer.length() == 0) {
                    this.buffer.append("*");
                    return true;
                }
                return true;
            }
            case '#': {
                // Only a sequence started with '*' carries a level number
                if (this.buffer.length() > 0) {
                    // Drops the leading '*': for presses '*', '1', '2', '#' the buffer is "*12",
                    // input becomes "12" and level 12 is selected.
                    String input = this.buffer.toString().substring(1, this.buffer.toString().length());
                    MovePool pool = StandingsBuilder.getRoster();

                    // Only the exact strings 1 through 13 set a level. Anything else, such as ""
                    // from '*' then '#', or "07" or "14", is ignored, and the buffer is still
                    // cleared.
                    if (input.equals("1")) {
                        pool.setLevel(1);
                    } else if (input.equals("2")) {
                        pool.setLevel(2);
                    } else if (input.equals("3")) {
                        pool.setLevel(3);
                    } else if (input.equals("4")) {
                        pool.setLevel(4);
                    } else if (input.equals("5")) {
                        pool.setLevel(5);
                    } else if (input.equals("6")) {
                        pool.setLevel(6);
                    } else if (input.equals("7")) {
                        pool.setLevel(7);
                    } else if (input.equals("8")) {
                        pool.setLevel(8);
                    } else if (input.equals("9")) {
                        pool.setLevel(9);
                    } else if (input.equals("10")) {
                        pool.setLevel(10);
                    } else if (input.equals("11")) {
                        pool.setLevel(11);
                    } else if (input.equals("12")) {
                        pool.setLevel(12);
                    } else if (input.equals("13")) {
                        pool.setLevel(13);
                    }
                }

                // Clearing happens even when no sequence was open, so '#' always ends any pending
                // input.
                this.buffer = new StringBuffer();
                return true;
            }
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9': {
                // Digits typed before any '*' are consumed but dropped, so a stray digit cannot
                // start a code.
                if (this.buffer.length() > 0) {
                    // The inner cases are the character codes of the same keys, 48 being '0' and
                    // 57 being '9', so each digit appends itself.
                    switch (key) {
                        case 49: {
                            this.buffer.append("1");
                            break;
                        }
                        case 50: {
                            this.buffer.append("2");
                            break;
                        }
                        case 51: {
                            this.buffer.append("3");
                            break;
                        }
                        case 52: {
                            this.buffer.append("4");
                            break;
                        }
                        case 53: {
                            this.buffer.append("5");
                            break;
                        }
                        case 54: {
                            this.buffer.append("6");
                            break;
                        }
                        case 55: {
                            this.buffer.append("7");
                            break;
                        }
                        case 56: {
                            this.buffer.append("8");
                            break;
                        }
                        case 57: {
                            this.buffer.append("9");
                            break;
                        }
                        case 48: {
                            this.buffer.append("0");
                            break;
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }
}
