/*
 * Maps route directions to the RouteDirection table through ReactiveAndroid. Each row ties a
 * direction string to a route id and carries an integer favorite flag. getRouteDirections loads
 * every direction stored for one route.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

import java.util.List;

@Table(name = RouteDirection.TABLE_NAME, database = GrtcDatabase.class)
public class RouteDirection extends Model {
    public static final String TABLE_NAME = "RouteDirection";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_ROUTE_ID = "RouteId";
    public static final String COLUMN_DIRECTION = "Direction";
    public static final String COLUMN_FAVORITE = "Favorite";

    @PrimaryKey(name = "Id")
    private long id;
    @Column(name = "RouteId")
    private String routeId;
    @Column(name = "Direction")
    private String direction;
    @Column(name = "Favorite")
    private int favorite;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Only a stored value of exactly 1 counts as favorite; 0 or any other number reads as false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Filters on RouteId by exact text match and returns every matching row.
     */
    public static List<RouteDirection> getRouteDirections(String routeId) {
        return Select.from(RouteDirection.class)
                .where(COLUMN_ROUTE_ID + " = ?", routeId)
                .fetch();
    }
}
