// Stand-in for the tracker behind Adfit.URL_ACTION_COMPLETED: a small HTTP server on this machine
// that records each app's completed action once per advertising ID.
package com.zenvitec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Tracker {

    /** The parameters of each completion, by app_id and ifa. */
    public final Map<String, Map<String, String>> completions = new ConcurrentHashMap<>();
    public final HttpServer server;

    public Tracker( int port ) throws IOException {
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( "/action/pb/cpe/", this::actionCompleted );
        server.start();
    }

    void actionCompleted( HttpExchange exchange ) throws IOException {
        Map<String, String> params = new HashMap<>();
        for( String pair : new String( exchange.getRequestBody().readAllBytes(), UTF_8 ).split( "&" ) ) {
            String[] keyValue = pair.split( "=", 2 );
            params.put( URLDecoder.decode( keyValue[0], UTF_8 ), keyValue.length > 1 ? URLDecoder.decode( keyValue[1], UTF_8 ) : "" );
        }
        String appId = params.getOrDefault( "app_id", "" );
        String code = appId.isEmpty() ? "400"
                : completions.putIfAbsent( appId + "/" + params.get( "ifa" ), params ) == null ? "200" : "409";
        System.out.println( "The tracker answers " + code + " to " + params );
        byte[] body = ( "{\"code\":\"" + code + "\"}" ).getBytes( UTF_8 );
        exchange.getResponseHeaders().set( "Content-Type", "application/json" );
        exchange.sendResponseHeaders( 200, body.length );
        exchange.getResponseBody().write( body );
        exchange.close();
    }

    public static void main( String[] args ) throws IOException {
        new Tracker( Integer.parseInt( args[0] ) );
    }
}
