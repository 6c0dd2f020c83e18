/*
 * Stores transit routes as rows of the "Route" table and offers static queries over them: all
 * routes, favorites, a text search on route id or name, lookup by route id, and the first row.
 * Favorite state is an int column in which only 1 counts as favorite. addToFavorite writes that
 * flag to the object and to the matching rows, then posts FavoriteRouteChanged on the default
 * EventBus. The clicked flag lives only on the object.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.calmezo.grtc.events.FavoriteRouteChanged;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;
import com.reactiveandroid.query.Update;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

@Table(database = GrtcDatabase.class, name = BusRoute.TABLE_NAME)
public class BusRoute extends Model implements Serializable {

	public static final String TABLE_NAME = "Route";

	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_ROUTE_ID = "RouteId";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_FAVORITE = "Favorite";
	public static final String COLUMN_COLOR = "Color";

	@PrimaryKey(name = COLUMN_ID)
	private Long id;

	/**
	 * A string key separate from the primary key id; lookups and favorite updates match on this
	 * value.
	 */
	@Column(name = COLUMN_ROUTE_ID)
	private String routeId;

	@Column(name = COLUMN_NAME)
	private String routeName;

	/**
	 * Only 1 means favorite, both in isFavorite and in the favorite queries; any other value reads
	 * as not favorite.
	 */
	@Column(name = COLUMN_FAVORITE)
	private int favorite;

	@Column(name = COLUMN_COLOR)
	private String routeColor;

	private boolean clicked;

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRouteId() {
		return routeId;
	}

	/**
	 * Returns the same value as getRouteId.
	 */
	public String getRouteIdString(){
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return favorite == 1;
	}

	public String getRouteColor() {
		return routeColor;
	}

	public void setRouteColor(String routeColor) {
		this.routeColor = routeColor;
	}

	public static List<BusRoute> searchRoutes(String text) {
		// Wrapping the text in % makes LIKE match it anywhere. For example, "1" matches route ids
		// "1", "11" and "21" and any name containing "1". A null text becomes "%null%" through
		// string concatenation.
		String pattern = "%" + text + "%";
		return Select.from(BusRoute.class).where(COLUMN_ROUTE_ID + " LIKE ?" + " OR " + COLUMN_NAME + " LIKE ?", pattern, pattern).fetch();
	}

	public static List<BusRoute> searchFavoriteRoutes(String text) {
		String pattern = "%" + text + "%";
		// The parentheses keep the OR together, so the favorite filter applies to both the id
		// match and the name match.
		return Select.from(BusRoute.class).where("(" + COLUMN_ROUTE_ID + " LIKE ?" + " OR " + COLUMN_NAME + " LIKE ?)" + " AND " + COLUMN_FAVORITE + " =  ?", pattern, pattern, 1).fetch();
	}

	public static List<BusRoute> getRoutes() {
		return Select.from(BusRoute.class).fetch();
	}

	public static List<BusRoute> getFavoriteRoutes() {
		return Select.from(BusRoute.class).where(COLUMN_FAVORITE + " =  ?", 1).fetch();
	}

	/**
	 * Writes 1 or 0 to this object and to the row with this route id, which keeps the in-memory
	 * flag and the table in step, also after updateRoutes has inserted the rows anew. The change
	 * event is posted on every call, even when the value did not change.
	 */
	public void addToFavorite(boolean isChecked) {
		if (isChecked) {
			setFavorite(1);
			Update.table(BusRoute.class)
					.set(COLUMN_FAVORITE + " = ?", 1)
					.where(COLUMN_ROUTE_ID + " = ?" , routeId)
					.execute();
		} else {
			setFavorite(0);
			Update.table(BusRoute.class)
					.set(COLUMN_FAVORITE + " = ?", 0)
					.where(COLUMN_ROUTE_ID + " = ?" , routeId)
					.execute();
		}
		EventBus.getDefault().post(new FavoriteRouteChanged());
	}

	public static BusRoute getRoute(String id) {
		// Matches on the route id string, not on the primary key.
		return Select.from(BusRoute.class).where(COLUMN_ROUTE_ID + " = ?", id).fetchSingle();
	}

	public static BusRoute getFirstRoute() {
		// There is no where or order clause, so which row comes back depends on the database's row
		// order.
		return Select.from(BusRoute.class).fetchSingle();
	}
}
