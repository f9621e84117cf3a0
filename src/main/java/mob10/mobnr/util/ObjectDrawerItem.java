package mob10.mobnr.util;

/**
 * Uma entrada do menu lateral: ícone e nome, lidos direto dos campos pelo DrawerItemCustomAdapter.
 */
public class ObjectDrawerItem {
	
	public int icon;
	public String name;
	
	public ObjectDrawerItem(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}
}
