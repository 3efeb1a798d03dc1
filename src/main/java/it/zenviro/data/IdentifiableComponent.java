package it.zenviro.data;

/**
 * Something the UI can find and refresh by its id, such as a component.
 */
public interface IdentifiableComponent {

	/**
	 * @return the id that names this component in its webup
	 */
	String getKey();
}
