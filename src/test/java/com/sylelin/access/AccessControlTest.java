/*
 * Checks the host rule behind ExportContext.isAllowedHost. The loopback literal and this machine's
 * own address pass, and other addresses fail, IPv6 loopback included. An address passes once
 * ServerConfig is loaded with it as RemoteHost. ServerConfig is static state shared by every test,
 * so the web application's settings file is reloaded in finally.
 */
package com.sylelin.access;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelin.dataset.ExportContext;
import com.sylelin.dataset.ServerConfig;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.InetAddress;

import org.junit.Test;

/** The trial rule: this machine and the configured RemoteHost only, compared literally. */
public class AccessControlTest {

    @Test
    public void onlyThisMachineAndTheRemoteHostPass() throws Exception {
        ExportContext context = ExportContext.getInstance();
        assertTrue(context.isAllowedHost("127.0.0.1"));
        assertTrue(context.isAllowedHost(InetAddress.getLocalHost().getHostAddress()));
        assertFalse(context.isAllowedHost("192.0.2.10"));
        assertFalse("an IPv6 loopback is not the literal address", context.isAllowedHost("0:0:0:0:0:0:0:1"));
        // init only loads while initialized is false, so the flag is cleared before each reload.
        ServerConfig.initialized = false;
        ServerConfig.init(new ByteArrayInputStream("RemoteHost=192.0.2.20".getBytes()));
        try {
            assertTrue(context.isAllowedHost("192.0.2.20"));
        } finally {
            ServerConfig.initialized = false;
            ServerConfig.init(new FileInputStream("src/main/webapp/WEB-INF/MREngine.prop"));
        }
    }
}
