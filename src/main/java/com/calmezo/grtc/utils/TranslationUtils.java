/*
 * Holds the fixed English and Spanish texts for the app's labels, each tied to a numeric id, so a
 * label can be shown in either language.
 */
package com.calmezo.grtc.utils;

public class TranslationUtils {

	public enum LanguageLabels {
		/**
		 * Ids run from 1 to 66 in declaration order, so id equals ordinal() + 1 at present;
		 * inserting or reordering constants shifts ordinal() but not the stored id.
		 */
		kFeedback(1, "Feedback", "Comentario"),
		kMoreInfo(2, "More Info", "Mas Informacion"),
		kGoCardInfo(3, "Pass & Go Card", "Pase & Go Card"),
		kOffers(4, "Rewards", "Recompensas"),
		kBusTracker(5, "Bus Tracker", "Rastreador de Autobus"),
		kStops(6, "Stops", "Paradas"),
		kDirections(7, "Directions", "Instrucciones"),
		kRoutes(8, "Routes", "Rutas"),
		kRoutesSub(9, "Routes, Stops, Maps, Arrival Times", "Rutas, Paradas, Mapas"),
		kFavs(10, "Favorites", "Favoritos"),
		kFavsSub(11, "Routes, Stops", "Rutas, Paradas"),
		kLocate(12, "Locate", "Localizar"),
		kNearby(13, "Nearby", "Cerca"),
		kAddInfo(14, "Additional Info", "Infomacion Adicional"),
		kAddInfoSub(15, "Feedback, Fares, Contact, Offers", "Comentario, Contacto, Ofertas"),
		kTripPlan(16, "Plan A Trip", "Planee un Viaje"),
		kTripPlanSub(17, "Trip Planner", "Planificador de Viaje"),
		kAlert(18, "Service Updates", "Servicio de Actualizacion"),
		kAlerts(19, "Alerts", "Alertas"),
		kSettings(20, "Settings", "Ajustes"),
		kLanguage(21, "Language", "Lenguaje"),
		kEast(22, "East Bound", "Hacia el este"),
		kWest(23, "West Bound", "Hacia el oeste"),
		kNorth(24, "North Bound", "Direccion Norte"),
		kSouth(25, "South Bound", "Hacia el Sur"),
		kNoFavRoutes(26, "No Favorite Routes Found", "No Hay Rutas Favoritas Encontrados"),
		kNoFavStops(27, "No Favorite Stops Found", "Sin Paradas Favoritas Encontrados"),
		kClosestStops(28, "Closest Stops", "Las Paradas Mas Cercanas"),
		kNoArrivals(29, "No Arrivals Found In Next 30 Mins", "No Hay llegadas Encontrados en 30 mins"),
		kRoute(30, "Route", "Ruta"),
		kNextBus(31, "Next Bus Arriving at:", "Siguiente Autobus Llegar a"),
		kStartAddress(32, "Start Address", "Direccion de Inicio"),
		kEndAddress(33, "End Address", "Fin Direccion"),
		kError(34, "Error", "Error"),
		/**
		 * Some constants hold the same English text in both columns, so choosing Spanish shows the
		 * English text for them.
		 */
		kNoInternetAlertMessage(35, "This Action Requires Internet Connectivity. Please Check Your Connection.", "This Action Requires Internet Connectivity. Please Check Your Connection."),
		kNoRoutesAlertHeader(36, "No Routes", "No Routes"),
		kNoRoutesAlertMessage(37, "No Routes Found, Please Check Start & End Address", "No Routes Found, Please Check Start & End Address"),
		kNoAddressAlertMessage(38, "Please Check Your Start & End Address", "Please Check Your Start & End Address"),
		kAlertHeader(39, "Alert", "Alerta"),
		kNoOffer(40, "No Offers Found", "No hay Disponibilidad de Ofertas"),
		kOfferDisclaimer(41, "Offer Disclaimer", "Offer Disclaimer"),
		/**
		 * The two leading newlines are part of the label and push the text down when it is
		 * displayed.
		 */
		kNoServiceUpdates(42, "\n\nNo Service Updates", "\n\nSin Actualizaciones de Servicio"),
		kFeedbackName(43, "Name", "Nombre"),
		kFeedbackComments(44, "Comments", "Comentarios"),
		kFeedbackContact(45, "Contact", "Contacto"),
		/**
		 * The hours label embeds newlines, so it renders as two lines under a blank first line.
		 */
		kFeedbackHours(46, "\nMon - Fri, 6:00AM - 7:00PM\nSat - Sun, 8:30AM - 5:00PM", "\nLunes - Viernes, 6:00AM - 7:00PM\nSabado - Domingo, 8:30AM - 5:00PM"),
		kFaresAndPasses(47, "Fares And Passes", "Tarifas y Pases"),
		kSystemMap(48, "System Map", "Mapa Del Sistema"),
		kWhereAreYouGoing(49, "Where Are You Going?", "A Donde Vas?"),
		kTickets(50, "Passes", "Pases"),
		kSend(51, "Send", "Enviar"),
		kEnterComments(52, "Please enter your comments.", "Por favor ingrese sus comentarios."),
		kAll(53, "All", "Todas"),
		kSchedule(54, "Schedule", "Programar"),
		kSystemStatus(55, "System Status", "Estado Del Sistema"),
		kSystemAlerts(56, "System Alerts", "Alertas Del Sistema"),
		kMaxRoutesSelected(57, "Maximum 5 routes allowed", "Máximo 5 rutas permitidas"),
		kErrorRoutePattern(58, "Error Getting Route. Try Again.", "Error al obtener la ruta. Inténtalo de nuevo."),
		kSort(59, "Sort", "Ordenar"),
		kLow(60, "LOW", "BAJA"),
		kMedium(61, "MEDIUM", "MEDIO"),
		kHigh(62, "HIGH", "ALTA"),
		kRecentTrips(63, "Recent Trips", "Viajes recientes"),
		kFavTrips(64, "Favorite Trips", "Viajes favoritos"),
		kSortHeader(65, "Sorted By Priority", "Ordenado por prioridad"),
		kNoStops(66, "No Stops Found", "Sin Paradas Encontrados");


		/**
		 * Set once in the constructor; there are no setters, so each label is fixed for the life
		 * of the process.
		 */
		private Integer id;
		private String englishLabel;
		private String spanishLabel;

		LanguageLabels(Integer id, String englishLabel, String spanishLabel) {
			this.id = id;
			this.englishLabel = englishLabel;
			this.spanishLabel = spanishLabel;
		}

		/**
		 * Returns a boxed Integer, so compare ids with equals rather than == outside the
		 * small-value cache range.
		 */
		public Integer getId() {
			return id;
		}


		public String getEnglishLabel() {
			return englishLabel;
		}


		public String getSpanishLabel() {
			return spanishLabel;
		}
	}
}
