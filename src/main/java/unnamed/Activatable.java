/*
 * Abstract base that gives each subclass an active flag, which starts true.
 */
package unnamed;

public abstract class Activatable {
    protected boolean active= true;
}
