package unnamed;

public final class Scope {
	
	public static final Scope ROOT= new Scope(null, "", "");
	
	private Scope parent;
	private String key, value;
	
	public Scope(Scope parent, String key, String value) {
		this.parent= parent;
		this.key= key;
		this.value= value;
	}
	
	// Walks up the parent chain until the key is found.
	public final String lookup(String key) {
		// Starts at this scope, so a nearer key hides the same key further up. A null key throws.
		Scope sd= this;
		do {
			if (key.equals(sd.key)) {
				return sd.value;
			}
			sd= sd.parent;
		} while (sd != null);
		return null;
	}
}
