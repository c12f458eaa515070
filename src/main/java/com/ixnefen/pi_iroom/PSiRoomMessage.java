/*
 * JSON-mapped room message carrying a type code, the room id, one PeerInfo and, for join
 * acceptance, the list of known peers. Static factories build each kind, while the no-argument
 * constructor and setters let fastjson fill instances when parsing. @Keep stops code shrinking
 * from removing them.
 */
package com.ixnefen.pi_iroom;

import android.annotation.SuppressLint;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class PSiRoomMessage {
    public final static int PEER_JOINED = 54;
    public final static int PEER_JOIN_ACCEPTED = 53;

    public final static int PEER_BECOME_VIEWER = 58;

    public final static int PEER_EXIT = 55;
    public final static int PEER_LEFT = 56;
    public final static int IROOM_DESTROYED = 57;

    private int type;
    private long roomId;
    public PSiRoomMessage() {
    }
    public PSiRoomMessage(int type, long roomId, PeerInfo peerInfo) {
        this.type = type;
        this.roomId = roomId;
        this.peerInfo = peerInfo;
    }
    /**
     * The peer collection is copied into a new list, so later changes to the caller's map do not
     * show in the message.
     */
    public PSiRoomMessage(int type, long roomId, PeerInfo peerInfo, Collection<PeerInfo> peers) {
        this.type = type;
        this.roomId = roomId;
        this.peerInfo = peerInfo;
        this.peers = new ArrayList<>(peers);
    }
    private PeerInfo peerInfo;
    private ArrayList<PeerInfo> peers;

    @SuppressLint("DefaultLocale")
    public static PSiRoomMessage acceptJoinRequest(long roomId, String uid, int slot, PSiRoom.Config config, Collection<PeerInfo> peerInfos) {

        String pushUrl = String.format("%s/mlinks%d_1/%s?%s",
                config.pushBaseUrl(),
                slot,
                String.valueOf(roomId),
                config.pushSubUrlParam());

        String linkUrl = String.format("%s/mlinks%d_1/%s?%s",
                config.linkBaseUrl(),
                slot,
                String.valueOf(roomId),
                config.linkSubUrlParam());
        String encUrl = String.format("%s/mlinks%d_1/%s?%s",
                config.encBaseUrl(),
                slot,
                String.valueOf(roomId),
                config.encSubUrlParam());

        PeerInfo peerInfo = new PeerInfo(uid, slot, pushUrl, linkUrl, encUrl);

        return new PSiRoomMessage(PSiRoomMessage.PEER_JOIN_ACCEPTED, roomId, peerInfo, peerInfos);
    }

    public static PSiRoomMessage onPeerJoined(long roomId, PeerInfo peerInfo) {
        return new PSiRoomMessage(PSiRoomMessage.PEER_JOINED, roomId, peerInfo);
    }

    /**
     * Exit, become-viewer and left messages carry a PeerInfo holding only the uid.
     */
    public static PSiRoomMessage newPeerExit(long roomId, String uid) {
        return new PSiRoomMessage(PSiRoomMessage.PEER_EXIT, roomId, new PeerInfo(uid));
    }

    public static PSiRoomMessage newPeerBecomeViewer(long roomId, String uid) {
        return new PSiRoomMessage(PSiRoomMessage.PEER_BECOME_VIEWER, roomId, new PeerInfo(uid));
    }

    public static PSiRoomMessage onPeerLeft(long roomId, String uid) {
        return new PSiRoomMessage(PSiRoomMessage.PEER_LEFT, roomId, new PeerInfo(uid));
    }
    /**
     * The peer info is null, so only the type and room id describe this message.
     */
    public static PSiRoomMessage onRoomDestroyed(long roomId) {
        return new PSiRoomMessage(PSiRoomMessage.IROOM_DESTROYED, roomId, null);
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public long getRoomId() {
        return roomId;
    }
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
    public PeerInfo getPeerInfo() {
        return peerInfo;
    }
    public void setPeerInfo(PeerInfo peerInfo) {
        this.peerInfo = peerInfo;
    }
    public List<PeerInfo> getPeers() {
        return peers;
    }
    public void setPeers(ArrayList<PeerInfo> peers) {
        this.peers = peers;
    }
}
