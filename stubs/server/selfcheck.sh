#!/usr/bin/env bash
# selfcheck.sh: starts the plain local stand-in (StubServer, a stand-in for the app's sign-in/device
# service) on a free port, checks device-check.php and the link.php flow through it with curl as
# a proxy (https with the CA it wrote, and the plain-http fixed IP), then stops it. Bounded: the
# server is started with --max-seconds 120 and every wait has a limit.
set -u
cd "$(dirname "$0")/../.."                     # the repository root
log=$(mktemp); fails=0
java stubs/server/StubServer.java --port 0 --max-seconds 120 > "$log" 2>&1 &
pid=$!
for _ in $(seq 1 120); do grep -q '^stand-in ready on' "$log" && break; sleep 0.5; done
port=$(sed -n 's/^stand-in ready on 127.0.0.1:\([0-9]*\).*/\1/p' "$log")
[ -n "$port" ] || { echo "server did not start:"; cat "$log"; kill "$pid" 2>/dev/null; exit 1; }
ca=stubs/server/out/ca.pem
c() { curl -sS --max-time 10 -x "http://127.0.0.1:$port" --cacert "$ca" "$@"; }
check() { if printf '%s' "$2" | grep -q -- "$3"; then echo "ok   $1"; else echo "FAIL $1: $2"; fails=$((fails+1)); fi; }

check "device-check, not blocked" "$(c https://app-server.example/app-share/device-check.php -d '{"deviceId":"abc123","pseudo":"alice-SHIELD-abc123"}')" '"blocked":false'
check "device-check, blocked (data file)" "$(c https://app-server.example/app-share/device-check.php -d '{"deviceId":"blocked-device-0001","pseudo":"x"}')" '"blocked":true,.*"message":"Cet appareil'
check "device-check on http://203.0.113.10" "$(c http://203.0.113.10/app-share/device-check.php -d '{"deviceId":"stolen-box-4242","pseudo":"x"}')" '"blocked":true'
start=$(c https://app-server.example/app-share/link.php -d '{"action":"start","deviceId":"abc123","machine":"SHIELD-abc123","model":"SHIELD"}')
check "link start" "$start" '"ok":true,"token":"[0-9a-f]*","browserUrl":"https://app-server.example/account/link?token='
tok=$(printf '%s' "$start" | sed -n 's/.*"token":"\([0-9a-f]*\)".*/\1/p')
check "link status pending" "$(c http://203.0.113.10/app-share/link.php -d "{\"action\":\"status\",\"token\":\"$tok\"}")" '"status":"pending"'
check "site page (browserUrl)" "$(c "https://app-server.example/account/link?token=$tok")" '<form method="post"'
check "user signs in on the site" "$(c https://app-server.example/account/link --data-urlencode "token=$tok" -d username=alice -d password=alice-pass-1)" 'Appareil lié'
check "link status completed" "$(c https://app-server.example/app-share/link.php -d "{\"action\":\"status\",\"token\":\"$tok\"}")" '"status":"completed","username":"alice","password":"alice-pass-1","compositePseudo":"alice-SHIELD-abc123"'
check "link claim" "$(c https://app-server.example/app-share/link.php -d "{\"action\":\"claim\",\"token\":\"$tok\"}")" '"status":"claimed"'
check "link status claimed" "$(c https://app-server.example/app-share/link.php -d "{\"action\":\"status\",\"token\":\"$tok\"}")" '"status":"claimed"'
check "unknown token" "$(c https://app-server.example/app-share/link.php -d '{"action":"status","token":"nope"}')" '"status":"missing"'
tok2=$(c https://app-server.example/app-share/link.php -d '{"action":"start","deviceId":"dev2","machine":"BOX-dev2","model":"X"}' | sed -n 's/.*"token":"\([0-9a-f]*\)".*/\1/p')
check "admin completes a link" "$(curl -sS --max-time 10 "http://127.0.0.1:$port/__admin/app-server/link/complete" -d '{"deviceId":"dev2","username":"bob"}')" '"ok":true'
check "... status completed" "$(c https://app-server.example/app-share/link.php -d "{\"action\":\"status\",\"token\":\"$tok2\"}")" '"compositePseudo":"bob-BOX-dev2"'
a() { curl -sS --max-time 10 "http://127.0.0.1:$port/__admin/$1" "${@:2}"; }
check "ip-check FR (data file)" "$(c https://ip-service.example/app-share/ip-check.php)" '"status":"success",.*"countryCode":"FR","city":"Paris"'
a ip-check/set -d '{"country":"ES"}' > /dev/null
check "ip-check ES on http://203.0.113.10" "$(c -H 'Host: ip-service.example' http://203.0.113.10/app-share/ip-check.php)" '"countryCode":"ES"'
a ip-check/set -d '{"country":"none"}' > /dev/null
check "ip-check none" "$(c https://ip-service.example/app-share/ip-check.php)" '"status":"fail"'
a ip-check/set -d '{"country":"down"}' > /dev/null
check "ip-check down" "$(c -o /dev/null -w '%{http_code}' https://ip-service.example/app-share/ip-check.php)" '503'
a ip-check/set -d '{"country":"FR"}' > /dev/null
check "iptv-org fr.m3u" "$(c https://iptv-org.github.io/iptv/countries/fr.m3u)" 'group-title="General",TF1'
check "Free-TV playlist" "$(c https://raw.githubusercontent.com/Free-TV/IPTV/master/playlist.m3u8)" '^#EXTM3U'
check "stream file (MP4)" "$(c -r 4-7 http://tv-streams.example/live/tf1.mp4)" 'ftyp'
check "logo (PNG)" "$(c http://logos.example/iptv/TF1.png | head -c 4 | tail -c 3)" 'PNG'
check "XMLTV guide" "$(c https://xmltvfr.fr/xmltv/xmltv_tnt.xml)" '<programme start="'
check "TMDB search/person" "$(c 'https://api.themoviedb.org/3/search/person?api_key=YOUR_TMDB_API_KEY&query=omar%20sy&language=fr-FR')" '"name":"Omar Sy"'
check "TMDB collection/1241" "$(c 'https://api.themoviedb.org/3/collection/1241?api_key=YOUR_TMDB_API_KEY&language=fr-FR')" '"parts":\[{'
check "TMDB image placeholder" "$(c https://image.tmdb.org/t/p/w500/p-omar-sy.jpg | head -c 4 | tail -c 3)" 'PNG'
check "no stand-in host: CONNECT refused" "$(c -o /dev/null -w '%{http_code}' https://unknown.example/ 2>&1)" '502'

kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null
echo "server log:"; sed 's/^/  /' "$log"; rm -f "$log"
[ "$fails" -eq 0 ] && echo "self-check passed" || { echo "$fails check(s) failed"; exit 1; }
