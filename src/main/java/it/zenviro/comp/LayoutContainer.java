package it.zenviro.comp;

/**
 * Implemented by components that carry a layout debug string.
 */
public interface LayoutContainer
{

	/**
	 * @return layout debug
	 */
	public String getLayoutDebug();

	/**
	 * @param layoutDebug layout debug
	 */
	public void setLayoutDebug(String layoutDebug);

}
