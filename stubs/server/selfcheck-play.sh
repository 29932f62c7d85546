#!/usr/bin/env bash
# selfcheck-play.sh: starts the plain local stand-in (StubServer) on a free port and checks, with curl
# through it as a proxy, the hoster pages and their media (HosterHost), the Real-Debrid stand-in
# (RealDebridHost) and the update hosts (UpdateHost), then stops it. Bounded: the server is started
# with --max-seconds 120 and every wait has a limit.
set -u
cd "$(dirname "$0")/../.."                     # the repository root
log=$(mktemp); fails=0
java stubs/server/StubServer.java --port 0 --max-seconds 120 > "$log" 2>&1 &
pid=$!
for _ in $(seq 1 120); do grep -q '^stand-in ready on' "$log" && break; sleep 0.5; done
port=$(sed -n 's/^stand-in ready on 127.0.0.1:\([0-9]*\).*/\1/p' "$log")
[ -n "$port" ] || { echo "server did not start:"; cat "$log"; kill "$pid" 2>/dev/null; exit 1; }
ca=stubs/server/out/ca.pem
c() { curl -sS --max-time 30 -x "http://127.0.0.1:$port" --cacert "$ca" "$@"; }
code() { c -o /dev/null -w '%{http_code}' "$@"; }
a() { curl -sS --max-time 10 "http://127.0.0.1:$port/__admin/$1" "${@:2}"; }
check() { if printf '%s' "$2" | grep -q -- "$3"; then echo "ok   $1"; else echo "FAIL $1: $(printf '%s' "$2" | head -c 300)"; fails=$((fails+1)); fi; }

h=https://hoster.example
check "hoster Uqload page: compact packed script" "$(c $h/e/f01-1)" "eval(function(p,a,c,k,e,d){while(c--)if(k\[c\])"
check "hoster Filemoon page: standard packed script" "$(c $h/e/f03-2)" "return p}('.*',36,[0-9]*,'.*'.split('|'),0,{}))"
check "hoster Vidzy page: jwplayer .mp4" "$(c $h/e/f01-2)" 'file:"https://hoster.example/media/f01-2.mp4"'
check "hoster Netu page: //….mp4" "$(c $h/e/f04-2)" 'src="//hoster.example/media/f04-2.mp4"'
check "hoster Voe page: escaped .m3u8" "$(c $h/e/f02-2)" '"hls":"https:\\/\\/hoster.example\\/hls\\/f02-2\\/master.m3u8"'
check "unresolvable page (f05-1): no video" "$(c $h/e/f05-1)" 'File was deleted'
check "page outside the catalogue: 404" "$(code $h/e/nope)" '404'
check "media .mp4 (ftyp)" "$(c -r 4-7 $h/media/f01-1.mp4)" 'ftyp'
check "media Range: 206" "$(code -r 0-99 $h/media/f01-1.mp4)" '206'
check "HLS master → index" "$(c $h/hls/f02-2/master.m3u8)" 'index.m3u8'
check "HLS index: EXT-X-MAP + segment" "$(c $h/hls/f02-2/index.m3u8)" 'seg-0.m4s'
check "HLS segment (moof)" "$(c -r 4-7 $h/hls/f02-2/seg-0.m4s)" 'moof'

rd=https://api.real-debrid.com/rest/1.0
add=$(c -H 'Authorization: Bearer REALDEBRID_API_TOKEN' $rd/torrents/addMagnet --data-urlencode 'magnet=magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=Le.Dernier.Phare.2023')
check "RD addMagnet" "$add" '"id":"STUB'
id=$(printf '%s' "$add" | sed -n 's/.*"id":"\([A-Z0-9]*\)".*/\1/p')
check "RD info: waiting_files_selection" "$(c $rd/torrents/info/$id)" '"status":"waiting_files_selection"'
check "RD selectFiles: 204" "$(code $rd/torrents/selectFiles/$id -d files=1)" '204'
info=$(c $rd/torrents/info/$id)
check "RD info: downloaded, one link" "$info" '"status":"downloaded".*"links":\["https://real-debrid.com/d/'
link=$(printf '%s' "$info" | sed -n 's/.*"links":\["\([^"]*\)".*/\1/p')
un=$(c $rd/unrestrict/link --data-urlencode "link=$link" -d password=)
check "RD unrestrict/link" "$un" '"download":"https://rd-download.example/d/'
dl=$(printf '%s' "$un" | sed -n 's/.*"download":"\([^"]*\)".*/\1/p')
check "RD download: the MP4" "$(c -r 4-7 "$dl")" 'ftyp'
check "RD delete: 204" "$(code -X DELETE $rd/torrents/delete/$id)" '204'
check "RD info after delete: 404" "$(code $rd/torrents/info/$id)" '404'
check "RD refused hash: 451" "$(code $rd/torrents/addMagnet -d 'magnet=magnet:?xt=urn:btih:bad0000000000000000000000000000000000bad')" '451'

check "CeryStream version.json" "$(c 'https://downloads.example/apks/CeryStream/version.json?_=1')" '{"CeryStreamV2":{"version":"2.6.0","versionCode":260,"url":"https://downloads.example/apks/CeryStream/CeryStreamV2-2.6.0.apk"'
check "CeryStream version.json on http://203.0.113.10" "$(c http://203.0.113.10/apks/CeryStream/version.json)" '"versionCode":260'
check "app feed on mirror.example" "$(c https://mirror.example/apks/app/version.json)" '"url":"https://updates.example/apks/app/CeryStreamV2-2.6.0.apk"'
a update/set -d '{"feed":"app","versionCode":300,"version":"3.0.0"}' > /dev/null
check "app feed after admin set" "$(c https://updates.example/apks/app/version.json)" '"version":"3.0.0","versionCode":300'
check "APK: a zip past 18 MB" "$(c -o /dev/null -w '%{http_code} %{size_download}' https://downloads.example/apks/CeryStream/CeryStreamV2-2.6.0.apk)" '^200 18[0-9]\{6\}$'
a update/apk -d '{"mode":"missing"}' > /dev/null
check "APK missing: 404" "$(code https://downloads.example/apks/CeryStream/CeryStreamV2-2.6.0.apk)" '404'
a update/down -d '{"host":"downloads.example"}' > /dev/null
check "downloads.example down: 503" "$(code https://downloads.example/apks/CeryStream/version.json)" '503'
check "203.0.113.10 still answers ip-check" "$(code http://203.0.113.10/app-share/ip-check.php)" '200'

kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null
rm -f "$log"
[ "$fails" -eq 0 ] && echo "self-check passed" || { echo "$fails check(s) failed"; exit 1; }
