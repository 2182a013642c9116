// Stand-in for the licence server, which can't be had here. It listens on localhost at the port of
// the JAD's License-Server-URL and refuses every request: 403, with a reason naming the key received.
// Run: java stubs/LicenseServer.java JumpingBall.jad
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LicenseServer {
    public static void main(String[] args) throws Exception {
        String url = null;
        for (String line : Files.readAllLines(Paths.get(args[0])))
            if (line.startsWith("License-Server-URL:"))
                url = line.substring("License-Server-URL:".length()).trim();
        int port = URI.create(url).getPort();
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Licence server stand-in refusing every key on " + url);
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int length = 0;
                    for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
                        if (header.toLowerCase().startsWith("content-length:"))
                            length = Integer.parseInt(header.substring(15).trim());
                    char[] key = new char[length];
                    for (int read = 0; read < length; ) {
                        int n = in.read(key, read, length - read);
                        if (n < 0)
                            break;
                        read += n;
                    }
                    String reason = "Licence refused for key " + new String(key).trim();
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 403 " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            }
        }
    }
}
